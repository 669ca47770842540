/*
 * Lists Procedimento objects, one row per procedure from the procedimentolistacelula layout,
 * showing name, start and end. getView takes the procedure from getItem, reuses a recycled row
 * when one is offered, and overwrites its three labels.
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
import magma.expressapps.com.br.magma.objetos.Procedimento;

public class ProcedimentoAdapter extends BaseAdapter {

    private final List<Procedimento> lista;

    private final Context context;

    public ProcedimentoAdapter(Context context, List<Procedimento> lista) {
        this.lista = lista;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lista != null ? lista.size() : 0;
    }

    @Override
    public Procedimento getItem(int position) {
        // Copies the list to an array on each call; position must be below the size, and a null or
        // empty list gives null.
        return lista!=null && lista.size()!=0 ? lista.toArray(new Procedimento[]{})[position] : null ;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // infla a view que foi desenhada na res/layout/procedimentolistacelula.xml
        View result = convertView;
        // Only inflates when no recycled row is offered; a reused row keeps its views and gets new
        // text.
        if(convertView==null) {
            result = LayoutInflater.from( parent.getContext() )
                    .inflate(R.layout.procedimentolistacelula, parent, false);
        }
        // pega o procedimento de acordo com a posicao selecionada
        Procedimento item = getItem(position);
        // pega a referencia dos campos da view
        TextView procnomelbl = result.findViewById( R.id.procnomelbl );
        TextView iniciodtlbl = result.findViewById( R.id.iniciodtlbl );
        TextView termindodtlbl = result.findViewById( R.id.termindodtlbl );

        // altera o texto dos campos
        procnomelbl.setText( item.getNome() );
        iniciodtlbl.setText( "Início " + item.getInicio() );
        // A null termino prints as an empty string after the label, so a procedure without one
        // shows just "Término ".
        termindodtlbl.setText( "Término " + (item.getTermino()==null ? "" : item.getTermino()) );


        // retorna a view
        return result;
    }
}
