/*
 * Inflates a fixed banner layout and has no data or behaviour of its own.
 */
package magma.expressapps.com.br.magma.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import magma.expressapps.com.br.magma.R;

public class Banner3Fragment extends Fragment {

    /**
     * The framework needs this no-argument constructor to recreate the fragment.
     */
    public Banner3Fragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_banner3, container, false);
    }

}
