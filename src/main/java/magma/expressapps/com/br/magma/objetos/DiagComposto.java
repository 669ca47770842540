/*
 * Immutable pair of a description and an observation, both fixed by the constructor and exposed
 * only through getters; it is Serializable.
 */
package magma.expressapps.com.br.magma.objetos;

import java.io.Serializable;

public class DiagComposto implements Serializable {

    private String descricao;
    private String observacao;

    public DiagComposto(String descricao, String observacao) {
        this.descricao = descricao;
        this.observacao = observacao;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getObservacao() {
        return observacao;
    }
}
