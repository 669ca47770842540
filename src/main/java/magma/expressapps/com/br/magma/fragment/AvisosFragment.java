/*
 * Shows the signed-in user's notices in a list and switches between unread and read ones with a
 * radio group. On creation, and again on each radio change, a CarregarAvisosTask starts with the
 * user id, the user name and the string "false" or "true". The task builds a Retrofit adapter on
 * Constants.SERVER and calls avisos without waiting for the result. On success, the list stored
 * under the "avisos" key goes to loadData, which wraps it in an AvisosAdapter for the ListView. An
 * empty response or a failure shows a toast instead.
 */
package magma.expressapps.com.br.magma.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;
import java.util.Map;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.activity.adapter.AvisosAdapter;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.Aviso;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AvisosFragment extends Fragment {

    private List<Aviso> avisos;
    private ListView lista;
    private RadioButton naolidos,lidos;
    private ProgressDialog progress;
    private RadioGroup radioGroup;

    public AvisosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_avisos, container, false);

        lista = view.findViewById(R.id.lista);

        naolidos = view.findViewById(R.id.naolidos);
        lidos = view.findViewById(R.id.lidos);

        radioGroup = view.findViewById(R.id.rdgrupoproc);

        // Fires whenever the checked button changes. Each switch sends a fresh server request and
        // replaces the list adapter with the new result rather than filtering the current one.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // The third task argument is the read flag as a string: "false" for the unread
                // button, "true" for the read button. If neither button is checked, no request is
                // sent.
                if(naolidos.isChecked())
                    new CarregarAvisosTask().execute(Acesso.getIdUser(getActivity()),Acesso.getUser(getActivity()),"false");
                else if(lidos.isChecked())
                    new CarregarAvisosTask().execute(Acesso.getIdUser(getActivity()),Acesso.getUser(getActivity()),"true");

            }
        });

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();
        toolbar.setTitleTextColor(Color.WHITE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                // If there are back-stack entries, only the top transaction is undone, which shows
                // again the fragment it hid. If there are none, the activity handles back as if
                // the key were pressed.
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        // The first load always asks for unread notices ("false"), whichever radio button the
        // layout starts with checked.
        new CarregarAvisosTask().execute(Acesso.getIdUser(getActivity()),Acesso.getUser(getActivity()),"false");

        return view;
    }

    /**
     * Puts a new adapter on the list each time, so the previous one is dropped. The lista check
     * matters only if a callback arrives before onCreateView has set the field.
     */
    private void loadData(List<Aviso> lst){
        if(lista != null){
            AvisosAdapter adapter = new AvisosAdapter(getActivity(),lst);
            lista.setAdapter(adapter);

        }
        if(progress != null){
            progress.hide();
        }
    }
    /**
     * Takes three params in order: user id, user name and read flag. The String result is always
     * null because the real result arrives later in the Retrofit callback.
     */
    private class CarregarAvisosTask extends AsyncTask<String, Void, String> {
        private String erro;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            try {

                String urlservidor = Constants.SERVER;

                final RestAdapter adapter = new RestAdapter.Builder()
                        .setEndpoint(urlservidor) // The base API endpoint.
                        .build();

                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);
                // This Callback form of the call returns at once. success or failure runs later
                // with the parsed response map, so doInBackground ends before any data exists.
                restInterface.avisos(params[0], params[1], params[2], new Callback<Map<String, List<Aviso>>>() {

                    @Override
                    public void success(Map<String, List<Aviso>> o, Response response) {

                        // A null or empty map counts as an error. A non-empty map without the
                        // "avisos" key passes null on to loadData.
                        if (o == null || o.size() == 0) {
                            Util.showToast("Erro", getActivity());
                        } else {
                            loadData(o.get("avisos"));

                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Util.showToast(error.getMessage(), getActivity());
                    }
                });
            } catch (Exception ex) {
                // Catches errors raised while building the adapter or sending the call, not errors
                // in the response. Those go to failure.
                Util.showToast(ex.getMessage(), getActivity());
                ex.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
        }

    }

}
