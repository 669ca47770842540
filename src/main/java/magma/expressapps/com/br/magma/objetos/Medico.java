/*
 * Pairs a profissionalId with its profissional text, as returned in carregarMedicosTrocar lists.
 * profissionalId is the value trocarEscala posts.
 */
package magma.expressapps.com.br.magma.objetos;

import java.io.Serializable;

public class Medico implements Serializable {
    private String profissionalId;

    private String profissional;

    public String getProfissionalId() {
        return profissionalId;
    }

    public void setProfissionalId(String profissionalId) {
        this.profissionalId = profissionalId;
    }

    public String getProfissional() {
        return profissional;
    }

    public void setProfissional(String profissional) {
        this.profissional = profissional;
    }
}
