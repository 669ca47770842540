/*
 * Shows a patient's list of Sepse records fetched from the server. onCreateView reads the patient
 * id from the fragment arguments, shows a spinner dialog and starts CarregarSepsesTask with that
 * id and the stored user token. The task starts an asynchronous Retrofit call, and its callback
 * hands the list to loadData, which binds a SepsesAdapter and dismisses the spinner. The progress
 * field is shared by the view setup, loadData and the error branches, so each outcome closes the
 * same dialog.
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

import java.util.List;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.activity.adapter.SepsesAdapter;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.Sepse;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SepsesFragment extends Fragment {

    /**
     * Last list received from the server, set just before loadData binds it.
     */
    private List<Sepse> sepsesLista;
    private ListView listaSepses;
    /**
     * Created in onCreateView before the request starts; loadData and the callback error branches
     * dismiss it.
     */
    private ProgressDialog progress;
    private String idPaciente;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sepses, container, false);
        listaSepses = view.findViewById(R.id.listaSepses);
        // The fragment must be created with an arguments Bundle holding a String under
        // "idPaciente"; with no Bundle, getArguments() returns null and this line throws.
        idPaciente = (String) getArguments().getSerializable("idPaciente");
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();
        toolbar.setTitleTextColor(Color.WHITE);
        // The back arrow pops this fragment when the back stack has entries, otherwise it falls
        // back to the activity's own back handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();
        // The two values arrive in doInBackground as params[0] (patient id) and params[1] (user
        // token).
        new CarregarSepsesTask().execute(idPaciente, Acesso.getUser(getActivity()));
        return view;
    }

    /**
     * Binds the received list to the ListView; a null list only closes the spinner.
     */
    private void loadData(List<Sepse> lista) {
        if (lista != null) {
            SepsesAdapter adapter = new SepsesAdapter(getActivity(), lista);
            listaSepses.setAdapter(adapter);
            // Scrolls to the last row, e.g. a list of 8 records selects position 7.
            listaSepses.setSelection(lista.size() - 1);
        }
        if (progress != null) {
            progress.dismiss();
        }
    }

    private class CarregarSepsesTask extends AsyncTask<String, Void, String> {

        private String erro;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String urlservidor = Constants.SERVER;

                // create RestAdapter
                RestAdapter adapter = new RestAdapter.Builder()
                        .setEndpoint(urlservidor)
                        .build();

                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);

                // With a Callback argument, Retrofit 1 returns at once and delivers success or
                // failure later, so doInBackground returns before the response arrives and
                // onPostExecute does not mark completion.
                restInterface.sepses(Acesso.getIdUser(getActivity()), params[0], params[1],
                        new Callback<List<Sepse>>() {
                            @Override
                            public void success(List<Sepse> o, Response response) {
                                // A null body counts as an error: the spinner is closed and a
                                // generic "Erro" toast is shown instead of binding a list.
                                if (o != null) {
                                    sepsesLista = o;
                                    loadData(o);
                                } else {
                                    if (progress != null) progress.dismiss();
                                    Util.showToast("Erro", getActivity());
                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (progress != null) progress.dismiss();
                                Util.showToast(error.getMessage(), getActivity());
                            }
                        });
            } catch (Exception ex) {
                // Catches exceptions thrown while building the RestAdapter, creating the interface
                // or starting the call.
                Util.showToast(ex.getMessage(), getActivity());
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
        }
    }
}
