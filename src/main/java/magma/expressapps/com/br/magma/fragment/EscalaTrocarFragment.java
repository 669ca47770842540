/*
 * Lets the user hand a schedule entry, given by the idEscala argument, over to another doctor.
 * onCreateView shows a spinner and starts CarregarMedicos, whose callback fills the list through
 * loadData. Tapping a doctor starts TrocarEscalaTask with that doctor's professional id. The swap
 * answer is a map whose "lista" entry may carry an "error" map. An error with an errorCode shows
 * the server message; any other answer shows a success dialog that reports back to the target
 * fragment and closes this screen. Both tasks only enqueue Retrofit calls, so every result arrives
 * in a callback.
 */
package magma.expressapps.com.br.magma.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.activity.adapter.TrocarEscalaAdapter;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.Medico;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Tela para trocar escala
 */
public class EscalaTrocarFragment extends Fragment {

    private ListView listaMedicos;
    private List tarefas;
    private ProgressDialog progress;
    private String idEscala;

    public EscalaTrocarFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_escala_trocar, container, false);
        listaMedicos = view.findViewById(R.id.lista);
        // SETA PROPRIEDADES DA BARRA
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();     // ver mais botões
        toolbar.setTitleTextColor(Color.WHITE);
        // Back navigation pops this fragment if the back stack has an entry; otherwise the
        // activity handles the back press.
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

        listaMedicos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view,
                    int position, long id) {
                // The cast assumes the adapter's items are Medico objects. The task receives the
                // user id, the schedule id, the user and the chosen professional id, in that
                // order, and no progress dialog is shown for it.
                Medico entry = (Medico) parent.getAdapter().getItem(position);
                new TrocarEscalaTask().execute(new String[]{Acesso.getIdUser(getActivity()), idEscala, Acesso.getUser(getActivity()), entry.getProfissionalId()});
            }
        });
        Bundle args = getArguments();
        // The click listener reads idEscala only when a row is tapped, so setting it after the
        // listener is harmless. The argument must be a String under "idEscala".
        idEscala = (String) args.getSerializable("idEscala");
        // mostra progress
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();
        // This runs on AsyncTask's default serial executor, with the user id, the schedule id and
        // the user as parameters.
        new CarregarMedicos().execute(new String[]{Acesso.getIdUser(getActivity()), idEscala, Acesso.getUser(getActivity())});
        return view;
    }

    /**
     * Preenche a lista de médicos
     */
    private void loadData(List<Medico> lista) {

        // A null list, from an answer without "lista", leaves the list empty but still closes the
        // dialog.
        if (lista != null) {
            TrocarEscalaAdapter adapter = new TrocarEscalaAdapter(getActivity(), lista);
            listaMedicos.setAdapter(adapter);
        }
        if (progress != null) progress.dismiss();
    }



    /**
     * Tarefa assincrona para acessar servidor
     * 0 - id do usuário
     * 1 - id da escala
     * 2 - usuário
     * 3 - id do novo profissional
     */

    private class TrocarEscalaTask extends AsyncTask<String, Void, String> {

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
                // The interface takes the values in a different order from the array: user id,
                // schedule id, new professional id, then the user value passed twice.
                restInterface.trocarEscala(params[0], params[1], params[3], params[2], params[2], new Callback<Map>() {
                    @Override
                    public void success(Map resposta, Response response) {
                        if (resposta != null){
                            // The expected error shape is {"lista": {"error": {"errorCode": ...,
                            // "message": ...}}}. An error map without errorCode shows nothing, and
                            // any answer lacking this nesting counts as success.
                            if (resposta.containsKey("lista") && ((Map) resposta.get("lista")).containsKey("error")){
                                Map error = (Map) ((Map) resposta.get("lista")).get("error");
                                if (error.containsKey("errorCode")){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    // Pressing Ok on an error leaves the screen without notifying
                                    // the target fragment.
                                    builder.setMessage((String) error.get("message")).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    FragmentManager fm = getFragmentManager();
                                                    if (fm.getBackStackEntryCount() > 0) {
                                                        fm.popBackStack();
                                                    } else {
                                                        getActivity().onBackPressed();
                                                    }
                                                }
                                            });
                                    builder.create();
                                    builder.show();
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("Dados enviados com sucesso!").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Atualiza fragment anterior
                                        Intent intent = new Intent();
                                        // The opener must have called setTargetFragment, or
                                        // getTargetFragment() is null here. Its onActivityResult
                                        // is called directly, with result code 888 and an empty
                                        // Intent.
                                        getTargetFragment().onActivityResult(getTargetRequestCode(), 888, intent);
                                        FragmentManager fm = getFragmentManager();
                                        if (fm.getBackStackEntryCount() > 0) {
                                            fm.popBackStack();
                                        } else {
                                            getActivity().onBackPressed();
                                        }
                                    }
                                });
                                builder.create();
                                builder.show();
                            }
                        } else {
                            // A null body only produces a generic toast, and the screen stays open
                            // so another doctor can be chosen.
                            Util.showToast("Erro", getActivity());
                        }

                    }
                    @Override
                    public void failure(RetrofitError error) {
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


    /**
     * Tarefa assincrona para acessar servidor carregar lista de medicos
     */
    private class CarregarMedicos extends AsyncTask<String, Void, String> {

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
                restInterface.carregarMedicosTrocar(params[0], params[1], params[2], new Callback<Map<String, List<Medico>>>() {
                    @Override
                    public void success(Map<String, List<Medico>> resultado, Response response) {
                        // A null or empty map counts as an error. Otherwise the doctors are read
                        // from the "lista" key, which loadData tolerates being absent.
                        if (resultado != null && resultado.size() != 0){
                            loadData(resultado.get("lista"));
                        } else {
                            if (progress != null) progress.dismiss();
                            Util.showToast("Erro", getActivity());
                        }

                    }
                    @Override
                    public void failure(RetrofitError error) {
                        // A failure closes the dialog and leaves the list empty.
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
