/*
 * Lists Escala shifts, one row each with hospital, shift date and time, and a status taken from
 * getSituacaoId codes "1" to "6". The status sets the row's icon and hospital text color, and it
 * decides which actions appear in the popup opened by the row's menu button. Menu clicks go to the
 * listener the owner supplies; the adapter only shows the menu. It tags the button with the row
 * position and attaches the button to every menu item, so the listener can reach it from the
 * MenuItem.
 */
package magma.expressapps.com.br.magma.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.objetos.Escala;

public class EscalaAdapter extends BaseAdapter {

    private final List<Escala> lista;
    private final Context context;
    /**
     * Owner-supplied handler shared by every popup this adapter opens.
     */
    private PopupMenu.OnMenuItemClickListener listener;

    public EscalaAdapter(
        Context context, List<Escala> lista, PopupMenu.OnMenuItemClickListener listener) {
        this.lista = lista;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {

        return lista != null ? lista.size() : 0;
    }

    @Override
    public Escala getItem(int position) {

        // A null or empty list gives null; otherwise the list is copied to an array and indexed.
        return lista != null && lista.size() != 0 ? (Escala) lista.toArray()[position] : null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View result;
        // Recycled rows are reused as they are, so every view below is rewritten on each bind.
        if (convertView == null) {
            result =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.escalacelula, parent, false);
        } else {
            result = convertView;
        }
        final Escala item = getItem(position);

        TextView lblHospital = result.findViewById(R.id.lblHospital);
        TextView datalbl = result.findViewById(R.id.datalbl);
        TextView headerlbl = result.findViewById(R.id.headerlbl);
        ImageView statusImg = result.findViewById(R.id.statusImg);
        ImageButton botaoMenubtn = result.findViewById(R.id.botaoMenubtn);

        lblHospital.setText(item.getHospital());
        headerlbl.setText(item.getDataPlantao());
        datalbl.setText(item.getHoraPlantao());
        // The icon is cleared and the default text color (taken from datalbl) restored first,
        // because a recycled row still holds the previous shift's status. A null or unknown code
        // then shows no icon and the default color.
        statusImg.setImageDrawable(null);
        lblHospital.setTextColor(datalbl.getTextColors());
        // Each code from "1" to "6" picks its own drawable and hex color, e.g. "3" gives the
        // alterada icon with #ed3322.
        if (item.getSituacaoId() != null) {
            if (item.getSituacaoId().equals("1")) {
                statusImg.setImageResource(R.drawable.iconplanejada);
                lblHospital.setTextColor(Color.parseColor("#f1c410"));
            } else if (item.getSituacaoId().equals("2")) {
                statusImg.setImageResource(R.drawable.aceito);
                lblHospital.setTextColor(Color.parseColor("#62c87a"));
            } else if (item.getSituacaoId().equals("3")) {
                statusImg.setImageResource(R.drawable.alterada);
                lblHospital.setTextColor(Color.parseColor("#ed3322"));
            } else if (item.getSituacaoId().equals("4")) {
                statusImg.setImageResource(R.drawable.executado);
                lblHospital.setTextColor(Color.parseColor("#303030"));
            } else if (item.getSituacaoId().equals("5")) {
                statusImg.setImageResource(R.drawable.disponivel);
                lblHospital.setTextColor(Color.parseColor("#0e93d2"));
            } else if (item.getSituacaoId().equals("6")) {
                statusImg.setImageResource(R.drawable.vaga);
                lblHospital.setTextColor(Color.parseColor("#074da2"));
            }
        }

        // The position is stored as a String, e.g. row 4 is tagged "4", so a listener reading the
        // tag gets text, not an int.
        botaoMenubtn.setTag(String.valueOf(position));
        // A new click listener is set on every bind and captures this bind's item, so a recycled
        // button always opens the menu for the shift it currently shows.
        botaoMenubtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(context, v);
                popup.setOnMenuItemClickListener(listener);

                popup.inflate(R.menu.escalasemanamenu);
                // Setting the action view on every item lets the listener call getActionView() on
                // the clicked MenuItem to get the button and its position tag.
                for (int i = 0; i < popup.getMenu().size(); i++) {
                    popup.getMenu().getItem(i).setActionView(v);
                }

                // Visibility per status overrides the menu XML. "1" and "3" allow accept, offer,
                // swap and split; "2" allows execute, offer, swap, calendar and split; "5" and "6"
                // allow only accept among these items. "4" hides them all, and cancel is changed
                // only in that case. Any other code keeps the XML defaults, and "1".equals also
                // handles a null status.
                if ("1".equals(item.getSituacaoId())) {
                    popup.getMenu().findItem(R.id.executarmenu).setVisible(false);
                    popup.getMenu().findItem(R.id.aceitarmenu).setVisible(true);
                    popup.getMenu().findItem(R.id.ofertarmenu).setVisible(true);
                    popup.getMenu().findItem(R.id.trocarmenu).setVisible(true);
                    popup.getMenu().findItem(R.id.calendariomenu).setVisible(false);
                    popup.getMenu().findItem(R.id.desmembrarmenu).setVisible(true);
                } else if ("2".equals(item.getSituacaoId())) {
                    popup.getMenu().findItem(R.id.executarmenu).setVisible(true);
                    popup.getMenu().findItem(R.id.aceitarmenu).setVisible(false);
                    popup.getMenu().findItem(R.id.ofertarmenu).setVisible(true);
                    popup.getMenu().findItem(R.id.trocarmenu).setVisible(true);
                    popup.getMenu().findItem(R.id.calendariomenu).setVisible(true);
                    popup.getMenu().findItem(R.id.desmembrarmenu).setVisible(true);
                } else if ("3".equals(item.getSituacaoId())) {
                    popup.getMenu().findItem(R.id.executarmenu).setVisible(false);
                    popup.getMenu().findItem(R.id.aceitarmenu).setVisible(true);
                    popup.getMenu().findItem(R.id.ofertarmenu).setVisible(true);
                    popup.getMenu().findItem(R.id.trocarmenu).setVisible(true);
                    popup.getMenu().findItem(R.id.calendariomenu).setVisible(false);
                    popup.getMenu().findItem(R.id.desmembrarmenu).setVisible(true);
                } else if ("4".equals(item.getSituacaoId())) {
                    popup.getMenu().findItem(R.id.executarmenu).setVisible(false);
                    popup.getMenu().findItem(R.id.aceitarmenu).setVisible(false);
                    popup.getMenu().findItem(R.id.ofertarmenu).setVisible(false);
                    popup.getMenu().findItem(R.id.trocarmenu).setVisible(false);
                    popup.getMenu().findItem(R.id.calendariomenu).setVisible(false);
                    popup.getMenu().findItem(R.id.desmembrarmenu).setVisible(false);
                    popup.getMenu().findItem(R.id.cancelarmenu).setVisible(false);
                } else if ("5".equals(item.getSituacaoId())) {
                    popup.getMenu().findItem(R.id.executarmenu).setVisible(false);
                    popup.getMenu().findItem(R.id.aceitarmenu).setVisible(true);
                    popup.getMenu().findItem(R.id.ofertarmenu).setVisible(false);
                    popup.getMenu().findItem(R.id.trocarmenu).setVisible(false);
                    popup.getMenu().findItem(R.id.calendariomenu).setVisible(false);
                    popup.getMenu().findItem(R.id.desmembrarmenu).setVisible(false);
                } else if ("6".equals(item.getSituacaoId())) {
                    popup.getMenu().findItem(R.id.executarmenu).setVisible(false);
                    popup.getMenu().findItem(R.id.aceitarmenu).setVisible(true);
                    popup.getMenu().findItem(R.id.ofertarmenu).setVisible(false);
                    popup.getMenu().findItem(R.id.trocarmenu).setVisible(false);
                    popup.getMenu().findItem(R.id.calendariomenu).setVisible(false);
                    popup.getMenu().findItem(R.id.desmembrarmenu).setVisible(false);
                }

                popup.show();//showing popup menu
            }
        });


        return result;
    }
}
