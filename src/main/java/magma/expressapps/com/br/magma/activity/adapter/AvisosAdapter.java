/*
 * Binds a list of Aviso notices to list rows, each showing the notice's date, title and text. A
 * clip button appears only when the notice has an attachment URL, and tapping it opens that URL
 * with a view intent. getView reuses the recycled view the list passes in when there is one, and
 * looks the notice up through getItem.
 */
package magma.expressapps.com.br.magma.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.objetos.Aviso;

public class AvisosAdapter extends BaseAdapter {
    /**
     * Kept as handed in, not copied; getCount treats a null list as empty.
     */
    private final List<Aviso> lista;
    /**
     * Used to start the attachment viewer; this is the constructor's context, not the context of
     * the list's parent.
     */
    private final Context context;


    public AvisosAdapter(Context context, List<Aviso> lista) {
        this.lista = lista;
        this.context = context;

    }

    @Override
    public int getCount() {

        return lista != null ? lista.size() : 0;
    }

    @Override
    public Aviso getItem(int position) {

        // Reaches the position through an array copy of the list; an empty or null list gives
        // null.
        return lista != null && lista.size() != 0 ? (Aviso) lista.toArray()[position] : null;
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View result;
        if (convertView == null) {
            result = LayoutInflater.from(parent.getContext()).inflate(R.layout.avisolistacelula,
                    parent, false);
        } else {
            result = convertView;
        }
        final Aviso item = getItem(position);


        TextView datalbl = result.findViewById(R.id.datalbl);
        TextView titulolbl = result.findViewById(R.id.titulolbl);
        TextView msglbl = result.findViewById(R.id.msglbl);
        ImageButton clipImg = result.findViewById(R.id.clipImg);
        // Visibility is set in both branches because a recycled view keeps whatever state its
        // previous notice gave it; a null or empty URL hides the button.
        if ((item.getUrlAnexo() != null) && (!item.getUrlAnexo().equals(""))) {
            clipImg.setVisibility(View.VISIBLE);
            clipImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrlAnexo()));
                    context.startActivity(browserIntent);

                }
            });
        } else {
            clipImg.setVisibility(View.GONE);
        }


        datalbl.setText(item.getData());
        titulolbl.setText(item.getTitulo());
        msglbl.setText(item.getTexto());
        return result;


    }


}
