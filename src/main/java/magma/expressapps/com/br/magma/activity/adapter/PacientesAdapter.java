/*
 * Feeds a list of Paciente objects to an Android list view, one row per patient built from the
 * pacientecelula layout. The list is held by reference, so getCount and getItem read its current
 * contents on every call. getView takes the patient from getItem and copies its fields into the
 * row's text views.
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

public class PacientesAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports 0 rows and no row is ever requested.
     */
    private final List<Paciente> lista;

    private final Context context;

    public PacientesAdapter (Context context, List<Paciente> lista) {
        this.lista = lista;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lista != null ? lista.size() : 0;
    }

    @Override
    public Paciente getItem(int position) {
        // Copies the list into an array on each call and indexes it, so position must be below the
        // size: with 3 patients the valid positions are 0 to 2.
        return lista!=null && lista.size()!=0 ? lista.toArray(new Paciente[]{})[position] : null ;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell patients apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // infla a view que foi desenhada na res/layout/pacientecelula.xml
        View result = convertView;
        // A recycled row offered by the list view is reused and only its texts are overwritten
        // below; a new row is inflated only when none is offered.
        if(convertView==null) {
            result = LayoutInflater.from( parent.getContext() )
                    .inflate(R.layout.pacientecelula, parent, false);
        }
        // pega o paciente de acordo com a posicao selecionada
        Paciente item = getItem(position);
        // pega a referencia dos campos da view
        TextView lblpaciente = result.findViewById( R.id.lblpaciente );
        TextView rhlbl = result.findViewById( R.id.rhlbl );
        TextView internalbl = result.findViewById( R.id.internalbl );
        TextView utilbl = result.findViewById( R.id.utilbl );
        TextView apachelbl = result.findViewById( R.id.apachelbl );

        // altera o texto dos campos
        lblpaciente.setText( "Leito " + item.getLeito() + "\u2022" + item.getNome() + " - " + item.getIdade()+"anos" );
        // The title above joins bed, a bullet, name and age, e.g. leito 4, nome A and idade 70
        // give "Leito 4•A - 70anos"; the other labels take the patient's values unchanged.
        rhlbl.setText( item.getRh() );
        internalbl.setText( item.getEntradaHospital() );
        utilbl.setText( item.getEntradaUti() );
        apachelbl.setText(item.getMotivoApache());
        // retorna a view
        return result;
    }
}
