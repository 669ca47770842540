/*
 * Lets the user create a new task for a patient picked from a list. onCreateView shows a spinner
 * and starts CarregarPacientesTask, whose Retrofit callback stores the patient list and hands it
 * to a PacienteTarefas adapter. Tapping a row sets the selected paciente and shows its leito. Any
 * toolbar menu item triggers onMenuItemClick, which requires a chosen patient and a typed task
 * name before GravarTarefaTask sends the description with situacaoId "0". A response carrying an
 * id reports result code 2 to the target fragment and leaves the screen.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.activity.adapter.PacienteTarefas;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.Paciente;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TarefaNovaFragment extends Fragment implements Toolbar.OnMenuItemClickListener  {

    private TextView leitolbl;
    private EditText tarefanomeEdt;
    private ListView pacientes;
    private View previousSelectedItem;
    /**
     * Preselected from the arguments and replaced on each list tap. onMenuItemClick requires it to
     * be non-null, and GravarTarefaTask reads its id for both the path and the body.
     */
    private Paciente paciente;
    /**
     * Set by the load callback just before loadData runs; the adapter is built from this field,
     * not from loadData's parameter.
     */
    private List pacientesLista;
    /**
     * Shared spinner: it is created in onCreateView for the load and recreated in onMenuItemClick
     * for the save. Callbacks dismiss whichever instance the field holds when they run.
     */
    private ProgressDialog progress;
    private String idPaciente;

    public TarefaNovaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tarefa_nova, container, false);

        Bundle args = getArguments();
        // Arguments must be present. A paciente passed here counts as already selected, so saving
        // works without tapping the list.
        idPaciente = (String) args.getSerializable("idPaciente");
        paciente = (Paciente) args.getSerializable("paciente");


        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.sofamenu);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();
        // Every menu item inflated from sofamenu routes to onMenuItemClick, which does not check
        // the item id.
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setTitleTextColor(Color.WHITE);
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

        leitolbl = view.findViewById(R.id.leitolbl);
        tarefanomeEdt = view.findViewById(R.id.tarefanomeEdt);
        pacientes = view.findViewById(R.id.lista);
        pacientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adt, View view, int position, long id) {
                // The clicked row's adapter item replaces any patient taken from the arguments.
                // Only leito is shown for it.
                paciente = (Paciente) adt.getAdapter().getItem(position);
                leitolbl.setText(paciente.getLeito());
            }
        });

        // Stays visible until the patient load ends. It is dismissed in loadData on success and
        // directly in the empty-list and failure paths.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();
        // Parameters are the user id then the Acesso.getUser value, matching params[0] and
        // params[1] in the task.
        new CarregarPacientesTask().execute(Acesso.getIdUser(getActivity()), Acesso.getUser(getActivity()));

        return view;
    }

    /**
     * The callback calls this only with a non-empty list, which it has just stored in
     * pacientesLista. The spinner is dismissed whether or not an adapter is set.
     */
    private void loadData(List<Paciente> lista){

        if (lista != null) {
            PacienteTarefas adapter = new PacienteTarefas(getActivity(), pacientesLista);
            pacientes.setAdapter(adapter);
        }

        if(progress != null){
            progress.dismiss();
        }
    }

    /**
     * Returns false only when no patient is chosen. An empty name shows a toast but still returns
     * true, as does a started save.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if(paciente == null){
            Util.showToast("Selecione um paciente",getActivity());
            return false;
        }else{
            if(tarefanomeEdt.getText().toString().equals("")){
                Util.showToast("Digite o nome da tarefa",getActivity());
            }else{
                // A new dialog replaces the field, so the save callbacks dismiss this one rather
                // than the load spinner.
                progress = new ProgressDialog(getActivity());
                progress.setMessage("Acessando servidores");
                progress.setIndeterminate(true);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setProgress(0);
                progress.show();

                // The name goes in as params[0]; the patient comes from the paciente field inside
                // the task.
                new GravarTarefaTask().execute(tarefanomeEdt.getText().toString());
            }
        }

        return true;
    }

    /**
     * Follows the same pattern as the load: doInBackground queues an asynchronous Retrofit call
     * and returns null, and the Callback handles the outcome.
     */
    private class GravarTarefaTask extends AsyncTask<String, Void, String> {

        private String erro;

        public GravarTarefaTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {
            try {
                String urlservidor = Constants.SERVER;
                RestAdapter adapter = new RestAdapter.Builder().setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);

                Map<String,String> map = new HashMap<String,String>() {
                    {
                        put("pacienteId", paciente.getId());
                        put("descricao", params[0]);
                        // "0" is the state sent for a new task; TarefaEditarFragment sends "1"
                        // when executing one.
                        put("situacaoId", "0");
                        put("access_token", Acesso.getUser(getActivity()));
                    }
                };

                restInterface.tarefaGravar(Acesso.getIdUser(getActivity()), paciente.getId(), map, Acesso.getUser(getActivity()), new Callback<Map<String,String>>() {
                    @Override
                    public void success(Map<String,String> o, Response response) {
                        // Dismissed first, so every success branch, a null body included, clears
                        // the spinner.
                        if(progress != null){
                            progress.dismiss();
                        }
                        if (o != null) {
                            // An id in the response is read as success. Otherwise an error dialog
                            // appears whose Ok only closes it, leaving the typed name in place for
                            // another try.
                            if (o.containsKey("id")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("Dados enviados com sucesso!")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                Intent intent = new Intent();
                                                // Result code 2 goes straight to the target
                                                // fragment's onActivityResult with an empty Intent,
                                                // so a target fragment must have been set by whoever
                                                // opened this one.
                                                getTargetFragment().onActivityResult(getTargetRequestCode(), 2, intent);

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
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("Erro ao enviar os dados!")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                                builder.create();
                                builder.show();
                            }
                        } else {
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

    private class CarregarPacientesTask extends AsyncTask<String, Void, String> {
        public CarregarPacientesTask() {
        }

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
                // The Callback runs after doInBackground has returned, so onPostExecute has no
                // data to act on.
                restInterface.pacientes(params[0], params[1], new Callback<List<Paciente>>() {
                    @Override
                    public void success(List<Paciente> o, Response response) {
                        // An empty list is handled like a null one: the spinner is dismissed and a
                        // generic toast shown, and the ListView keeps no adapter.
                        if (o != null && o.size() != 0) {
                            pacientesLista = o;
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
