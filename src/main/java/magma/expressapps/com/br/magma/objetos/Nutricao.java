/*
 * Holds one patient nutrition summary, as returned in the list from the nutricoes call. Every
 * count, calorie figure and percentage is stored as a String, exactly as set or received. Nothing
 * here converts, validates or derives any value, and Serializable lets the object pass through
 * Java serialization.
 */
package magma.expressapps.com.br.magma.objetos;

import java.io.Serializable;

public class Nutricao implements Serializable {
    /*
    id
    pacienteId
    diasNutricao
    diasBaixaOferta
    kcalOfertadaTotal
    kcalOfertadaMedia
    kcalDiaProgramada
    percentualKcalOfertado
    */

    private String id;
    /**
     * Links the record to a patient by id. Nothing here checks that it matches the patient id used
     * in the request path.
     */
    private String pacienteId;
    private String diasNutricao;
    private String diasBaixaOferta;
    /**
     * Total and average are held independently. The class never computes one from the other or
     * from the day counts, so a mismatch between them survives unchanged.
     */
    private String kcalOfertadaTotal;
    private String kcalOfertadaMedia;
    private String kcalDiaProgramada;
    /**
     * Stored as text with no range check. Callers that need a number must parse it and handle a
     * null or non-numeric value themselves.
     */
    private String percentualKcalOfertado;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPacienteId() {
        return pacienteId;
    }

    public void setPacienteId(String pacienteId) {
        this.pacienteId = pacienteId;
    }

    public String getDiasNutricao() {
        return diasNutricao;
    }

    public void setDiasNutricao(String diasNutricao) {
        this.diasNutricao = diasNutricao;
    }

    public String getDiasBaixaOferta() {
        return diasBaixaOferta;
    }

    public void setDiasBaixaOferta(String diasBaixaOferta) {
        this.diasBaixaOferta = diasBaixaOferta;
    }

    public String getKcalOfertadaTotal() {
        return kcalOfertadaTotal;
    }

    public void setKcalOfertadaTotal(String kcalOfertadaTotal) {
        this.kcalOfertadaTotal = kcalOfertadaTotal;
    }

    public String getKcalOfertadaMedia() {
        return kcalOfertadaMedia;
    }

    public void setKcalOfertadaMedia(String kcalOfertadaMedia) {
        this.kcalOfertadaMedia = kcalOfertadaMedia;
    }

    public String getKcalDiaProgramada() {
        return kcalDiaProgramada;
    }

    public void setKcalDiaProgramada(String kcalDiaProgramada) {
        this.kcalDiaProgramada = kcalDiaProgramada;
    }

    public String getPercentualKcalOfertado() {
        return percentualKcalOfertado;
    }

    public void setPercentualKcalOfertado(String percentualKcalOfertado) {
        this.percentualKcalOfertado = percentualKcalOfertado;
    }
}
