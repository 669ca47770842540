/*
 * Read-only record of one predictive index: name, value, average, risk and a separate indiceMagma
 * value, all as strings and filled only from outside the class.
 */
package magma.expressapps.com.br.magma.objetos;

import java.io.Serializable;

public class IndicePreditivo implements Serializable {

    private String nome;
    private String valor;
    private String media;
    private String risco;
    private String indiceMagma;

    public String getNome() {
        return nome;
    }

    public String getValor() {
        return valor;
    }

    public String getMedia() {
        return media;
    }

    public String getRisco() {
        return risco;
    }

    public String getIndiceMagma() {
        return indiceMagma;
    }
}
