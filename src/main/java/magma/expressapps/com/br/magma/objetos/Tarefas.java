/*
 * Read-only record of one task: its id, patient id, description, comments, bed, rh and situation
 * id, all strings filled from outside the class. getSituacao returns the situacaoId field, so
 * callers get the id rather than a label.
 */
package magma.expressapps.com.br.magma.objetos;

import java.io.Serializable;

public class Tarefas implements Serializable {

    private String id;
    private String pacienteId;
    private String descricao;
    private String comentarios;
    private String leito;
    private String rh;
    private String situacaoId;

    public String getId() {
        return id;
    }

    public String getPacienteId() {
        return pacienteId;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getComentarios() {
        return comentarios;
    }

    public String getLeito() {
        return leito;
    }

    public String getRh() {
        return rh;
    }

    public String getSituacao() {
        return situacaoId;
    }
}
