/*
 * Shows a patient's predictive indices in a list fetched from the server. onCreateView sets up the
 * toolbar, reads the patient id from the arguments, shows a spinner and starts CarregarIndiceTask.
 * That task only enqueues an asynchronous Retrofit request. Its success callback hands the list to
 * loadData, which inserts section headers through configHeader and binds the result to an
 * IndicePreditivoAdapter. The empty-list and failure callbacks close the spinner and show a toast
 * instead.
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

import java.util.ArrayList;
import java.util.List;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.activity.adapter.IndicePreditivoAdapter;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.IndicePreditivo;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IndicePreditivoFragment extends Fragment {
    private ListView listaIndices;
    private ProgressDialog progress;
    /**
     * Holds the last non-empty list received from the server, kept as a raw List.
     */
    private List indices;
    private String idpaciente;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment



        View view = inflater.inflate(R.layout.fragment_indice_preditivo, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                // Back stack entries exist when this screen was added by a fragment transaction,
                // so popping returns to the previous screen; otherwise the host activity handles
                // back.
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        listaIndices = view.findViewById(R.id.lista);
        // The caller must store the patient id as a String under "idPaciente". A missing arguments
        // bundle makes this line throw.
        idpaciente = (String) getArguments().getSerializable("idPaciente");

        // The spinner stays up until the server answers. loadData, the empty-list branch or the
        // failure callback closes it.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();

        // params[0] is the patient id and params[1] the value from Acesso.getUser; both are
        // forwarded to the indice request after the stored user id.
        new CarregarIndiceTask().execute(idpaciente, Acesso.getUser(getActivity()));
        return view;
    }
    private class CarregarIndiceTask extends AsyncTask<String, Void, String> {
        private String erro;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The request is enqueued with a Callback, so this method returns null at once and
            // onPostExecute runs before any result arrives; all result handling lives in the
            // callback.
            try {

                String urlservidor = Constants.SERVER;
                RestAdapter adapter = new RestAdapter.Builder()
                        .setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = adapter
                        .create(AcessoRestInterface.class);
                restInterface.indice(
                        Acesso.getIdUser(getActivity()),
                        params[0],
                        params[1],
                        new Callback<List<IndicePreditivo>>() {
                            public void success(
                                    List<IndicePreditivo> o,
                                    Response response) {
                                // A null list and an empty list are handled alike: the spinner
                                // closes and a generic error toast appears, and the list view gets
                                // no adapter.
                                if (o != null && o.size() != 0) {
                                    indices = o;
                                    loadData(o);


                                } else {
                                    if (progress != null) progress.dismiss();
                                    Util.showToast("Erro",
                                            getActivity());

                                }
                            }

                            public void failure(
                                    RetrofitError error) {
                                if (progress != null) progress.dismiss();
                                Util.showToast(error.getMessage(),
                                        getActivity());
                            }
                        });
            } catch (Exception ex) {
                Util.showToast(ex.getMessage(),
                        getActivity());
                ex.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
        }


    }
    /**
     * Builds the adapter from the header-augmented list and then closes the spinner. The spinner
     * is closed even when lista is null.
     */
    private void loadData(List<IndicePreditivo> lista){
        if (lista!=null){
            IndicePreditivoAdapter adapter = new IndicePreditivoAdapter(getActivity(),configHeader(lista));
            listaIndices.setAdapter(adapter);
        }
        if (progress != null)
            progress.dismiss();
    }
    /**
     * Builds a mixed list of header strings and IndicePreditivo items for the adapter. A fixed
     * first header comes first, then the items in server order. A second header is inserted once,
     * just before the first item whose getIndiceMagma() equals the string "true". Example: items
     * A(false), B(true), C(true) give [header, A, "Índices Magma", B, C]. If no item is "true",
     * the second header never appears.
     */
    private List configHeader(List<IndicePreditivo> lista){
        List retorno = new ArrayList<>();
        retorno.add("Índices Preditivos");
        boolean magma = false;
        for (IndicePreditivo o:lista) {
            if ((!magma)&&(o.getIndiceMagma().equals("true"))){
                retorno.add("Índices Magma");
                magma = true;
            }
            retorno.add(o);
        }
        return retorno;
    }
}
