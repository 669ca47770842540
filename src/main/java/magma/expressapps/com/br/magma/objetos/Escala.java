/*
 * Holds one shift schedule entry as parsed from the server's JSON, such as the lists that
 * recuperaEscalas returns. Every field is a String, including the date, time and status, so
 * nothing here parses or checks them. Because all fields are Strings, Serializable lets a whole
 * instance pass through Java serialization.
 */
package magma.expressapps.com.br.magma.objetos;

import java.io.Serializable;

public class Escala implements Serializable {

    private String id;
    private String unidade;
    private String dataPlantao;
    private String hospital;
    private String horaPlantao;
    /**
     * Three professional fields sit side by side. No code here relates or reconciles them, so each
     * holds only what was set or received.
     */
    private String profissionalPlanejado;
    private String profissionalAlterado;
    private String profissionalEscalado;
    /**
     * Kept as text, so any comparison made with it is a String comparison, not a numeric one.
     */
    private String situacaoId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public String getDataPlantao() {
        return dataPlantao;
    }

    public void setDataPlantao(String dataPlantao) {
        this.dataPlantao = dataPlantao;
    }

    public String getHoraPlantao() {
        return horaPlantao;
    }

    public void setHoraPlantao(String horaPlantao) {
        this.horaPlantao = horaPlantao;
    }

    public String getProfissionalPlanejado() {
        return profissionalPlanejado;
    }

    public void setProfissionalPlanejado(String profissionalPlanejado) {
        this.profissionalPlanejado = profissionalPlanejado;
    }

    public String getProfissionalAlterado() {
        return profissionalAlterado;
    }

    public void setProfissionalAlterado(String profissionalAlterado) {
        this.profissionalAlterado = profissionalAlterado;
    }

    public String getProfissionalEscalado() {
        return profissionalEscalado;
    }

    public void setProfissionalEscalado(String profissionalEscalado) {
        this.profissionalEscalado = profissionalEscalado;
    }

    public String getSituacaoId() {
        return situacaoId;
    }

    public void setSituacaoId(String situacaoId) {
        this.situacaoId = situacaoId;
    }
}
