/*
 * Pairs a schedule option's id with its display text. The constructor sets both, the setters can
 * replace either, and the class is Serializable so it can be written with Java serialization.
 */
package magma.expressapps.com.br.magma.objetos;

import java.io.Serializable;

public class DesmembramentoItem implements Serializable {

    private String opcaoHorarioId;
    private String opcaoHorario;

    public DesmembramentoItem(String id, String opcao) {
        opcaoHorarioId = id;
        opcaoHorario = opcao;
    }

    public String getOpcaoHorarioId() {
        return opcaoHorarioId;
    }

    public void setOpcaoHorarioId(String opcaoHorarioId) {
        this.opcaoHorarioId = opcaoHorarioId;
    }

    public String getOpcaoHorario() {
        return opcaoHorario;
    }

    public void setOpcaoHorario(String opcaoHorario) {
        this.opcaoHorario = opcaoHorario;
    }
}
