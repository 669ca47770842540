/*
 * Shows one welcome-banner text: the caller stores the text with setTexto before the view is
 * built, and onCreateView inflates the banner layout and copies that text into its label.
 */
package magma.expressapps.com.br.magma.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import magma.expressapps.com.br.magma.R;

public class Banner1Fragment extends Fragment {

    /**
     * Read only in onCreateView, so it must be set before the view is created; if it never is, the
     * label is given null.
     */
    private String texto;

    public Banner1Fragment() {
        // Required empty public constructor
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_banner1, container, false);

        TextView textoLbl = view.findViewById(R.id.textoLbl);
        textoLbl.setText(texto);

        return view;
    }

}
