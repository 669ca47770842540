/*
 * Shows three description texts in a banner layout. The setters must run before the view is
 * created, because onCreateView copies the fields into the labels only once and later setter calls
 * do not update them.
 */
package magma.expressapps.com.br.magma.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import magma.expressapps.com.br.magma.R;

public class Banner2Fragment extends Fragment {

    /**
     * Kept only on this instance, not in the arguments bundle. A description that was never set
     * stays null, and its label then shows no text.
     */
    private String descricao1, descricao2, descricao3;

    public Banner2Fragment() {
        // Required empty public constructor
    }

    public void setDescricao1(String descricao1) {
        this.descricao1 = descricao1;
    }

    public void setDescricao2(String descricao2) {
        this.descricao2 = descricao2;
    }

    public void setDescricao3(String descricao3) {
        this.descricao3 = descricao3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_banner2, container, false);

        // Each label is matched to its description by position: 1, 2 and 3.
        TextView descr1Lbl = view.findViewById(R.id.descr1Lbl);
        descr1Lbl.setText(descricao1);
        TextView descr2Lbl = view.findViewById(R.id.descr2Lbl);
        descr2Lbl.setText(descricao2);
        TextView descr3Lbl = view.findViewById(R.id.descr3Lbl);
        descr3Lbl.setText(descricao3);

        return view;
    }

}
