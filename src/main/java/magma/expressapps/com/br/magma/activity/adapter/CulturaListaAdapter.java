/*
 * Binds a list of Cultura records to rows of culturalistacelula, showing collection date, result
 * date, clinical significance, germ and material. Rows are recycled through convertView, and every
 * label is rewritten on each bind.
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
import magma.expressapps.com.br.magma.objetos.Cultura;

public class CulturaListaAdapter extends BaseAdapter {
    private final List<Cultura> lista;
    private final Context context;


    public CulturaListaAdapter(Context context, List<Cultura> lista) {
        this.lista = lista;
        this.context = context;

    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the list shows no rows.
        return lista != null ? lista.size() : 0;
    }

    @Override
    public Cultura getItem(int position) {

        // Returns null for a null or empty list. Otherwise the list is copied to an array and
        // indexed, so position must be below getCount().
        return lista != null && lista.size() != 0 ? (Cultura) lista.toArray()[position] : null;
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so ids are not used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View result;
        if (convertView == null) {
            result = LayoutInflater.from(parent.getContext()).inflate(R.layout.culturalistacelula,
                    parent, false);
        } else {
            result = convertView;
        }
        final Cultura item = getItem(position);


        TextView coletalbl = result.findViewById(R.id.coletalbl);
        TextView resultadolbl = result.findViewById(R.id.resultadolbl);
        TextView significadolbl = result.findViewById(R.id.significadolbl);
        TextView germelbl = result.findViewById(R.id.germelbl);
        TextView materiallbl = result.findViewById(R.id.materiallbl);


        coletalbl.setText(item.getDataColeta());
        resultadolbl.setText(item.getDataResultado());
        significadolbl.setText(item.getSignificadoClinico());
        germelbl.setText(item.getGerme());
        materiallbl.setText(item.getMaterial());
        return result;


    }


}
