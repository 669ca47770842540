/*
 * Holds one sepsis record for a patient, as returned in the list from the sepses call. All six
 * fields are plain Strings with no conversion. Like Procedimento, the class is not Serializable.
 */
package magma.expressapps.com.br.magma.objetos;

public class Sepse {
    /*
    id
    data
    pacienteId
    foco
    disfuncoes
    observacoes
    */

    private String id;
    private String data;
    private String pacienteId;
    private String foco;
    /**
     * A single String rather than a list, so any separation into individual dysfunctions is left
     * to the code that reads it.
     */
    private String disfuncoes;
    private String observacoes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPacienteId() {
        return pacienteId;
    }

    public void setPacienteId(String pacienteId) {
        this.pacienteId = pacienteId;
    }

    public String getFoco() {
        return foco;
    }

    public void setFoco(String foco) {
        this.foco = foco;
    }

    public String getDisfuncoes() {
        return disfuncoes;
    }

    public void setDisfuncoes(String disfuncoes) {
        this.disfuncoes = disfuncoes;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }

}
