/*
 * Renders a mixed raw list in which String entries are section headers and IndicePreditivo entries
 * are index rows. getView chooses among three layouts: a header, a Magma index cell with an extra
 * risk label when getIndiceMagma() is "true", and a plain index cell. Name, value and average are
 * filled in wherever the chosen layout has those views.
 */
package magma.expressapps.com.br.magma.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.objetos.IndicePreditivo;

public class IndicePreditivoAdapter extends BaseAdapter {
    private final List lista;
    private final Context context;

    public IndicePreditivoAdapter(Context context, List lista) {
        this.lista = lista;
        this.context = context;
    }

    @Override
    public int getCount() {
        if (lista != null) {
            Log.e("&&&&&posição", String.valueOf(lista.size()));
        }
        return lista != null ? lista.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Same null/empty guard as the other adapters; the element type is unchecked, so getView
        // decides between String and IndicePreditivo.
        return lista != null && lista.size() != 0 ? lista.toArray()[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        boolean header = false;
        String headerStr = "";
        IndicePreditivo item = null;
        // The entry's runtime type picks the row kind; anything that is not a String is cast to
        // IndicePreditivo.
        if (getItem(position) instanceof String) {
            header = true;
            headerStr = (String) getItem(position);
        } else {
            item = (IndicePreditivo) getItem(position);
        }

        // convertView is not reused: each call inflates one of three layouts, so a recycled view
        // of another kind is never bound.
        if (header) {
            result =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.indicepreditivoheader,
                    parent, false);
        } else if (item.getIndiceMagma().equals("true")) {
            result =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.indicemagmacelula,
                    parent, false);
        } else {
            result =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.indicepreditivocelula,
                    parent, false);
        }

        if (header) {
            TextView headerlbl = result.findViewById(R.id.headerlbl);
            // The null checks let one binding path serve layouts that lack some of these labels.
            if (headerlbl != null) {
                headerlbl.setText(headerStr);
            }
        } else {
            TextView lblindice = result.findViewById(R.id.lblindice);
            TextView valorlbl = result.findViewById(R.id.valorlbl);
            TextView valormediolbl = result.findViewById(R.id.valormediolbl);
            if (item.getIndiceMagma().equals("true")) {
                TextView riscolbl = result.findViewById(R.id.riscolbl);
                if (riscolbl != null) {
                    riscolbl.setText(item.getRisco());
                }
            }
            Log.e("&&&&&posição", String.valueOf(position));

            if (lblindice != null) {
                lblindice.setText(item.getNome());
            }
            if (valorlbl != null) {
                // The value text is parsed with Float.valueOf and printed with two decimals in the
                // default locale. For example, "3.14159" becomes "3.14", or "3,14" under a
                // Brazilian Portuguese locale; non-numeric text throws NumberFormatException.
                valorlbl.setText(String.format("%.02f", Float.valueOf(item.getValor())));
            }
            if (valormediolbl != null) {
                valormediolbl.setText(String.format("%.02f", Float.valueOf(item.getMedia())));
            }
        }

        return result;
    }
}
