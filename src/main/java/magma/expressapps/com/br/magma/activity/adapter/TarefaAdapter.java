/*
 * Lists Tarefas, one row per task from the tarefacelula layout. An optional Paciente chosen at
 * construction decides where each row's rh and bed labels come from. getView takes the task from
 * getItem, reuses a recycled row when offered, and fills title, rh, bed and description.
 */
package magma.expressapps.com.br.magma.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.objetos.Paciente;
import magma.expressapps.com.br.magma.objetos.Tarefas;

public class TarefaAdapter  extends BaseAdapter {

    private final List<Tarefas> lista;

    private final Context context;

    /**
     * When non-null, every row shows this patient's rh and leito instead of the task's own; when
     * null, each task supplies its own.
     */
    private final Paciente paciente;

    public TarefaAdapter (Context context, List<Tarefas> lista,Paciente paciente) {
        this.lista = lista;
        this.context = context;
        this.paciente = paciente;
    }

    @Override
    public int getCount() {
        return lista != null ? lista.size() : 0;
    }

    @Override
    public Tarefas getItem(int position) {
        // Copies the list to an array on each call; position must be below the size, and a null or
        // empty list gives null.
        return lista!=null && lista.size()!=0 ? lista.toArray(new Tarefas[]{})[position] : null ;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // infla a view que foi desenhada na res/layout/tarefacelula.xml
        View result = convertView;
        // Inflates only when the list view offers no recycled row.
        if(convertView==null) {
            result = LayoutInflater.from( parent.getContext() )
                    .inflate(R.layout.tarefacelula, parent, false);
        }
        // pega a tarefa de acordo com a posicao selecionada
        Tarefas item = getItem(position);
        // pega a referencia dos campos da view
        TextView lblpaciente = result.findViewById( R.id.lblpaciente );
        TextView rhlbl = result.findViewById( R.id.rhlbl );
        TextView tarefalbl = result.findViewById( R.id.tarefalbl );
        TextView leitoLbl = result.findViewById( R.id.leitoLbl );

        // altera o texto dos campos
        lblpaciente.setText( item.getPacienteId() + (item.getLeito()==null ? "" : " - " + item.getLeito()));
        // The title above joins pacienteId and, when present, the task's leito, e.g. id 12 and
        // leito 3 give "12 - 3"; it uses the task's leito even when paciente is set.
        if(paciente!=null){
            rhlbl.setText( paciente.getRh());
            leitoLbl.setText( paciente.getLeito());
        }else{
            rhlbl.setText( item.getRh());
            leitoLbl.setText( item.getLeito());
        }

        // The description always comes from the task, whichever source filled rh and bed.
        tarefalbl.setText( item.getDescricao());

        // retorna a view
        return result;
    }
}
