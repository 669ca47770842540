/*
 * Lists Sepse records, one row per diagnosis from the sepsecelula layout, showing date,
 * dysfunctions, focus and observations. getView takes the record from getItem, reuses a recycled
 * row when offered, and writes the four labels.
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
import magma.expressapps.com.br.magma.objetos.Sepse;

public class SepsesAdapter  extends BaseAdapter {

    /**
     * May be null; getCount then reports 0 rows.
     */
    private final List<Sepse> lista;

    private final Context context;

    public SepsesAdapter (Context context, List<Sepse> lista) {
        this.lista = lista;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lista != null ? lista.size() : 0;
    }

    @Override
    public Sepse getItem(int position) {
        // Copies the list to an array on each call; position must be below the size.
        return lista!=null && lista.size()!=0 ? lista.toArray(new Sepse[]{})[position] : null ;
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // infla a view que foi desenhada na res/layout/sepsecelula.xml
        View result = convertView;
        // A recycled row is reused and its text replaced; inflation happens only without one.
        if(convertView==null) {
            result = LayoutInflater.from( parent.getContext() )
                    .inflate(R.layout.sepsecelula, parent, false);
        }
        // pega a sepse de acordo com a posicao selecionada
        Sepse item = getItem(position);
        // pega a referencia dos campos da view
        TextView lbldata = result.findViewById( R.id.lbldata );
        // These lookups are not null-checked, so sepsecelula must contain all four ids.
        TextView disfuncoeslbl = result.findViewById( R.id.disfuncoeslbl );
        TextView focolbl = result.findViewById( R.id.focolbl );
        TextView obslbl = result.findViewById( R.id.obslbl );

        // altera o texto dos campos
        lbldata.setText( "Data do diagnóstico:" + item.getData() );
        // The date line above is the label followed directly by getData's value; the other three
        // labels take the values unchanged.
        disfuncoeslbl.setText(item.getDisfuncoes());
        focolbl.setText(item.getFoco());
        obslbl.setText(item.getObservacoes());

        // retorna a view
        return result;
    }
}
