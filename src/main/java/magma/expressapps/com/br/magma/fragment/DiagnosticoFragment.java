/*
 * Shows a patient's diagnoses and pathologies in one list, loaded from the server by two calls
 * that run at the same time. onCreateView reads the patient id and the Paciente from the
 * arguments, shows a spinner dialog and starts both tasks. Each task only builds a Retrofit client
 * and enqueues its call, so the real work happens in the callbacks. Each success callback stores
 * its list in a field and decrements carregado, and the callback that brings it to zero calls
 * loadData, which flattens everything into one adapter list.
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
import magma.expressapps.com.br.magma.activity.adapter.PatologiasAdapter;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.DiagComposto;
import magma.expressapps.com.br.magma.objetos.Diagnostico;
import magma.expressapps.com.br.magma.objetos.Paciente;
import magma.expressapps.com.br.magma.objetos.Patologias;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class DiagnosticoFragment extends Fragment {

    private String idpaciente;
    private ListView diag;
    private List<Diagnostico> diagnosticos;
    private List<Patologias> patologias;
    private Paciente paciente;
    private ProgressDialog progress;
    /**
     * Count of answers still pending, one per task started in onCreateView. Only a success with a
     * non-null list decrements it, so a failure in either call keeps it above 0 and loadData is
     * never reached.
     */
    private int carregado = 2;

    public DiagnosticoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_diagnostico, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();     // ver mais botões
        toolbar.setTitleTextColor(Color.WHITE);
        // Back navigation pops this fragment if the back stack has an entry; otherwise the
        // activity handles it as a normal back press.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Volta para tela anterior
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        diag = view.findViewById(R.id.lista);
        Bundle args = getArguments();
        // The arguments must hold "idPaciente" as a String and "paciente" as a Paciente. A null
        // bundle fails here, but a null paciente only fails later, in configHeader, once both
        // calls have answered.
        idpaciente = (String) args.getSerializable("idPaciente");
        paciente = (Paciente) args.getSerializable("paciente");
        // mostra progress
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();

        // The thread pool executor runs both tasks in parallel instead of one after the other on
        // AsyncTask's serial default. Both get the same parameters: index 0 is the patient id and
        // index 1 is the logged-in user.
        new CarregarDiagnosticoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{idpaciente, Acesso.getUser(getActivity())});
        new CarregarPatologiasTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{idpaciente, Acesso.getUser(getActivity())});
        return view;
    }

    /**
     * Preenche o listview com os dados recebidos
     */
    private void loadData() {
        PatologiasAdapter adapter = new PatologiasAdapter(getActivity(), configHeader());
        diag.setAdapter(adapter);
        if (progress != null) progress.dismiss();
    }

    /**
     * Configura o cabeçalho
     */
    private  List configHeader(){
        // The raw list mixes DiagComposto rows with plain String section titles for
        // PatologiasAdapter. Example: 3 diagnoses, one with null observations, and 2 pathologies
        // give 2 rows, "Outras Patologias", 2 rows, "Patologias princiais" and 1 last row, 7
        // entries in all.
        List retorno = new ArrayList();
        String pat;
        String obs;
        for (Diagnostico diagnostico : diagnosticos){
            // Diagnoses without observations are skipped, and the initial diagnosis becomes the
            // row title.
            if (diagnostico.getObservacoes() != null) {
                pat = diagnostico.getDiagnosticoInicial();
                obs = diagnostico.getObservacoes();
                retorno.add(new DiagComposto(pat, obs));
            }
        }
        retorno.add("Outras Patologias");
        for (Patologias patologia : patologias){
            pat = patologia.getNome();
            obs = patologia.getObservacoes();
            retorno.add(new DiagComposto(pat, obs));
        }
        retorno.add("Patologias princiais");
        // The patient's main pathologies come from the Paciente argument, not from the server, and
        // form a single row with empty observations.
        pat = paciente.getPatologias();
        obs = "";
        retorno.add(new DiagComposto(pat, obs));
        return retorno;
    }

    /**
     * Tarefa assincrona para carregar patologias
     */
    private class CarregarPatologiasTask extends AsyncTask<String, Void, String> {

        private String erro;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String urlservidor = Constants.SERVER;
                RestAdapter adapter = new RestAdapter.Builder().setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);
                // doInBackground only enqueues the call and returns null at once, so onPostExecute
                // runs before any answer. The call gets the user id from Acesso, then the patient
                // id and the user passed to the task.
                restInterface.patologias(Acesso.getIdUser(getActivity()), params[0], params[1], new Callback<List<Patologias>>() {
                    @Override
                    public void success(List<Patologias> lista, Response response) {
                        // The fragment may have been detached while the request was pending. With
                        // no activity, no toast or adapter can be created, so the answer is
                        // dropped.
                        if (getActivity() == null) return;
                        if (lista != null){
                            patologias = lista;
                            carregado--;
                            if (carregado == 0) loadData();
                        } else {
                            if (progress != null) progress.dismiss();
                            Util.showToast("Erro", getActivity());
                        }

                    }
                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() == null) return;
                        // The dialog is closed here even though the other call may still succeed,
                        // because carregado can no longer reach 0.
                        if (progress != null) progress.dismiss();
                        Util.showToast(error.getMessage(), getActivity());
                    }
                });
            } catch (Exception e) {
                // This catches errors thrown while building the client or enqueuing the call.
                // Failures of the request itself go to failure() instead.
                Util.showToast(e.getMessage(), getActivity());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);

        }
    }


    /**
     * Tarefa assincrona para carregar diagnosticos
     */
    private class CarregarDiagnosticoTask extends AsyncTask<String, Void, String> {

        private String erro;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String urlservidor = Constants.SERVER;
                RestAdapter adapter = new RestAdapter.Builder().setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);
                // This runs the same flow as the pathologies task. The order in which the two
                // callbacks arrive does not matter, since each only stores its own field before
                // checking the shared counter.
                restInterface.diagnostico(Acesso.getIdUser(getActivity()), params[0], params[1], new Callback<List<Diagnostico>>() {
                    @Override
                    public void success(List<Diagnostico> lista, Response response) {
                        if (getActivity() == null) return;
                        if (lista != null){
                            diagnosticos = lista;
                            carregado--;
                                if (carregado == 0) loadData();
                        } else {
                            if (progress != null) progress.dismiss();
                            Util.showToast("Erro", getActivity());
                        }

                    }
                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() == null) return;
                        if (progress != null) progress.dismiss();
                        Util.showToast(error.getMessage(), getActivity());
                    }
                });
            } catch (Exception e) {
                Util.showToast(e.getMessage(), getActivity());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);

        }
    }

}
