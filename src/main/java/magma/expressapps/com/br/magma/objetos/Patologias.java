/*
 * Read-only record of one pathology's name and observations, filled only from outside the class.
 */
package magma.expressapps.com.br.magma.objetos;

import java.io.Serializable;

public class Patologias implements Serializable {

    private String nome;
    private String observacoes;

    public String getNome() {
        return nome;
    }

    public String getObservacoes() {
        return observacoes;
    }
}
