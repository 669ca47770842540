/*
 * Serializable, read-only record of one culture result: collection date, germ, material, result
 * date and clinical significance, all kept as strings. No constructor or setter fills the fields,
 * so values arrive only through deserialization or reflection.
 */
package magma.expressapps.com.br.magma.objetos;

import java.io.Serializable;

public class Cultura implements Serializable {

    private String id;
    private String dataColeta;
    private String germe;
    private String material;
    private String dataResultado;
    private String significadoClinico;

    public String getId() {
        return id;
    }

    public String getDataColeta() {
        return dataColeta;
    }

    public String getGerme() {
        return germe;
    }

    public String getMaterial() {
        return material;
    }

    public String getDataResultado() {
        return dataResultado;
    }

    public String getSignificadoClinico() {
        return significadoClinico;
    }
}
