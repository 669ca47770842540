/*
 * Read-only record of an initial diagnosis and its observations, filled only from outside the
 * class, such as by deserialization.
 */
package magma.expressapps.com.br.magma.objetos;

import java.io.Serializable;

public class Diagnostico implements Serializable {

    private String diagnosticoInicial;
    private String observacoes;

    public String getDiagnosticoInicial() {
        return diagnosticoInicial;
    }

    public String getObservacoes() {
        return observacoes;
    }
}
