/*
 * Describes one patient as returned by the pacientes list and the paciente detail call. All
 * sixteen fields are Strings with plain getters and setters. Dates, ages and day counts are stored
 * unparsed, so any arithmetic or formatting happens outside this class. Serializable lets an
 * instance be written through Java serialization as a whole, since every field is a String.
 */
package magma.expressapps.com.br.magma.objetos;

import java.io.Serializable;

public class Paciente implements Serializable {

    /**
     * Both id and pacienteId exist. No code here ties them together or checks that they match, so
     * each holds whatever was set or received.
     */
    private String id;
    private String leito;
    private String nome;
    private String usuarioId;
    private String rh;
    /**
     * Age, like the day counts below, is text. A null or non-numeric value passes through
     * unchanged.
     */
    private String idade;
    /**
     * A single String here, while the interface fetches patologies separately as a list. This
     * field does not hold that list.
     */
    private String patologias;
    private String motivoApache;
    /**
     * Admission timestamps are kept as raw text. Nothing here parses them or checks that hospital
     * entry precedes ICU entry.
     */
    private String entradaHospital;
    private String entradaUti;
    private String procedencia;
    private String tipoInternacao;
    /**
     * diasPreUti and diasUti are stored, not computed from the entry dates, so they can disagree
     * with them.
     */
    private String diasPreUti;
    private String diasUti;
    private String pacienteId;
    private String sexo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(String usuarioId) {
        this.usuarioId = usuarioId;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getLeito() {
        return leito;
    }

    public void setLeito(String leito) {
        this.leito = leito;
    }

    public String getRh() {
        return rh;
    }

    public void setRh(String rh) {
        this.rh = rh;
    }

    public String getIdade() {
        return idade;
    }

    public void setIdade(String idade) {
        this.idade = idade;
    }

    public String getEntradaHospital() {
        return entradaHospital;
    }

    public void setEntradaHospital(String entradaHospital) {
        this.entradaHospital = entradaHospital;
    }

    public String getEntradaUti() {
        return entradaUti;
    }

    public void setEntradaUti(String entradaUti) {
        this.entradaUti = entradaUti;
    }

    public String getMotivoApache() {
        return motivoApache;
    }

    public void setMotivoApache(String motivoApache) {
        this.motivoApache = motivoApache;
    }

    public String getProcedencia() {
        return procedencia;
    }

    public void setProcedencia(String procedencia) {
        this.procedencia = procedencia;
    }

    public String getTipoInternacao() {
        return tipoInternacao;
    }

    public void setTipoInternacao(String tipoInternacao) {
        this.tipoInternacao = tipoInternacao;
    }

    public String getDiasPreUti() {
        return diasPreUti;
    }

    public void setDiasPreUti(String diasPreUti) {
        this.diasPreUti = diasPreUti;
    }

    public String getDiasUti() {
        return diasUti;
    }

    public void setDiasUti(String diasUti) {
        this.diasUti = diasUti;
    }

    public String getPatologias() {
        return patologias;
    }

    public void setPatologias(String patologias) {
        this.patologias = patologias;
    }

    public String getPacienteId() {
        return pacienteId;
    }

    public void setPacienteId(String pacienteId) {
        this.pacienteId = pacienteId;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

}
