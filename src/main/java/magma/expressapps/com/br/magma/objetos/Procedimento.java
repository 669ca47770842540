/*
 * Holds one ICU procedure record as returned by the procedimento list and procedimentoDetalhe
 * calls. Every field is a String with a plain getter and setter, and no logic links the fields.
 * Unlike Escala, Paciente or Nutricao, the class does not implement Serializable, so writing an
 * instance with ObjectOutputStream throws NotSerializableException.
 */
package magma.expressapps.com.br.magma.objetos;

public class Procedimento {

    private String id;
    private String nome;
    private String termino;
    private String inicio;
    /**
     * A pending flag stored as text rather than a boolean, so any test on it must compare Strings.
     */
    private String pendente;
    /**
     * Stored, not derived from inicio and termino, so the three values can disagree.
     */
    private String diasDuracao;
    /**
     * The catheter and access fields are independent Strings. Nothing here requires any of them to
     * be set for a given procedure.
     */
    private String tipoCateter;
    private String acessoIntracath;
    private String acessoCateter;
    /**
     * droga, antibiotico and foco are free text, held as received with no validation.
     */
    private String droga;
    private String antibiotico;
    private String foco;
    private String pacienteId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }


    public String getPacienteId() {
        return pacienteId;
    }

    public void setPacienteId(String pacienteId) {
        this.pacienteId = pacienteId;
    }

    public String getInicio() {
        return inicio;
    }

    public void setInicio(String inicio) {
        this.inicio = inicio;
    }

    public String getTermino() {
        return termino;
    }

    public void setTermino(String termino) {
        this.termino = termino;
    }

    public String getDiasDuracao() {
        return diasDuracao;
    }

    public void setDiasDuracao(String diasDuracao) {
        this.diasDuracao = diasDuracao;
    }

    public String getTipoCateter() {
        return tipoCateter;
    }

    public void setTipoCateter(String tipoCateter) {
        this.tipoCateter = tipoCateter;
    }

    public String getAcessoIntracath() {
        return acessoIntracath;
    }

    public void setAcessoIntracath(String acessoIntracath) {
        this.acessoIntracath = acessoIntracath;
    }

    public String getAcessoCateter() {
        return acessoCateter;
    }

    public void setAcessoCateter(String acessoCateter) {
        this.acessoCateter = acessoCateter;
    }

    public String getDroga() {
        return droga;
    }

    public void setDroga(String droga) {
        this.droga = droga;
    }

    public String getAntibiotico() {
        return antibiotico;
    }

    public void setAntibiotico(String antibiotico) {
        this.antibiotico = antibiotico;
    }

    public String getFoco() {
        return foco;
    }

    public void setFoco(String foco) {
        this.foco = foco;
    }


    public String getPendente() {
        return pendente;
    }

    public void setPendente(String pendente) {
        this.pendente = pendente;
    }
}
