/*
 * Shows a mixed list where String entries become section headers and every other entry, cast to
 * DiagComposto, becomes a diagnosis row with description and observation. getView checks each
 * item's type, inflates the matching layout and fills it. A fresh view is inflated on every call
 * instead of reusing convertView, so a recycled header is never shown as a diagnosis row or the
 * reverse.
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
import magma.expressapps.com.br.magma.objetos.DiagComposto;

public class PatologiasAdapter extends BaseAdapter {

    /**
     * Raw list whose entries must be Strings or DiagComposto; any other type makes the cast in
     * getView throw ClassCastException.
     */
    private final List lista;

    private final Context context;

    public PatologiasAdapter(Context context, List lista) {
        this.lista = lista;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lista != null ? lista.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Copies the list into an array on each call; a null or empty list gives null.
        return lista!=null && lista.size()!=0 ? lista.toArray()[position] : null ;
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Verifico se é um header
        boolean header = false;
        String headerStr = "";
        DiagComposto item = null;

        // A String item marks a header, e.g. the list ["Cardio", d1, d2] yields one header row
        // followed by two diagnosis rows.
        if(getItem(position) instanceof String){
            header = true;
            headerStr = (String) getItem(position);
        }else{
            item = (DiagComposto) getItem(position);
        }

        View result;

        // infla a view do header ou da celula de diagnostico

        if(header) {
            result = LayoutInflater.from( parent.getContext() )
                    .inflate(R.layout.indicepreditivoheader, parent, false);
        }else{
            result = LayoutInflater.from( parent.getContext() )
                    .inflate(R.layout.diagnosticocelula, parent, false);
        }

        //Preencher o header
        if(header){
            TextView headerlbl = result.findViewById( R.id.headerlbl );
            // The null checks tolerate a layout that lacks these ids; the text is then simply left
            // unset.
            if(headerlbl!=null){
                headerlbl.setText(headerStr);
            }
        }else{

            // pega a referencia dos campos da view
            TextView diaglbl = result.findViewById( R.id.diaglbl );
            TextView obslbl = result.findViewById( R.id.obslbl );

            // altera o texto dos campos
            if(diaglbl!=null){
                diaglbl.setText( item.getDescricao() );
            }
            if(obslbl!=null){
                obslbl.setText( item.getObservacao() );
            }
        }

        // retorna a view
        return result;
    }
}
