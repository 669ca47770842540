package magma.expressapps.com.br.magma.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.objetos.Medico;

public class TrocarEscalaAdapter extends BaseAdapter {

    private final List<Medico> lista;

    private final Context context;

    public TrocarEscalaAdapter(Context context, List<Medico> lista) {
        this.lista = lista;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lista != null ? lista.size() : 0;
    }

    @Override
    public Medico getItem(int position) {
        return lista!=null && lista.size()!=0 ? lista.toArray(new Medico[]{})[position] : null ;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // infla a view que foi desenhada na res/layout/trocarescalacelula.xml
        View result = convertView;
        if(convertView==null) {
            result = LayoutInflater.from( parent.getContext() )
                    .inflate(R.layout.trocarescalacelula, parent, false);
        }
        // pega o medico de acordo com a posicao selecionada
        Medico item = getItem(position);
        // pega a referencia dos campos da view
        TextView medicolbl = result.findViewById( R.id.medicolbl );

        // altera o texto dos campos
        medicolbl.setText( item.getProfissional() );


        // retorna a view
        return result;
    }
}
