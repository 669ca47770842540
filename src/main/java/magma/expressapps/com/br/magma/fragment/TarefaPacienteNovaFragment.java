/*
 * Screen for creating one task for a patient passed in the fragment arguments, showing that
 * patient's rh, bed and name above a task-name field. Any toolbar menu item submits the field
 * through GravarTarefaTask, which builds a Retrofit client and sends a form map to tarefaGravar.
 * The call is callback-based, so doInBackground returns at once and the outcome arrives later in
 * success or failure. On a response carrying an "id", confirming the dialog calls the target
 * fragment's onActivityResult with result code 2, then leaves the screen. The caller must set the
 * "idPaciente" and "paciente" arguments and a target fragment before showing it.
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
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.Paciente;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TarefaPacienteNovaFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
    private List tarefas;
    private ProgressDialog progress;
    private EditText tarefanomeEdt;
    /**
     * Patient id read from the "idPaciente" argument; it is sent twice, as a direct call argument
     * and as "pacienteId" in the form map.
     */
    private String idPaciente;
    private Paciente paciente;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tarefa_paciente_nova, container, false);

        TextView rhlbl = view.findViewById(R.id.rhlbl);
        TextView leitolbl = view.findViewById(R.id.leitolbl);
        TextView pacientelbl = view.findViewById(R.id.pacientelbl);
        tarefanomeEdt = view.findViewById(R.id.tarefanomeEdt);
        // informar idpaciente
        Bundle args = getArguments();
        // getArguments() must be non-null and carry both keys, and "paciente" must hold a
        // Paciente, because its getters are called right below with no null check.
        idPaciente = (String) args.getSerializable("idPaciente");
        paciente = (Paciente) args.getSerializable("paciente");

        rhlbl.setText(paciente.getRh());
        leitolbl.setText(paciente.getLeito());
        pacientelbl.setText(paciente.getNome());

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.sofamenu);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setTitleTextColor(Color.WHITE);
        // Back arrow: when this screen was added with addToBackStack, popping undoes that
        // transaction and shows the hidden list again; otherwise the activity handles back itself.
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                FragmentManager fm = getFragmentManager();
                if(fm.getBackStackEntryCount()>0) {
                    fm.popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        return view;
    }

    /**
     * Every menu item saves; the item is not inspected. The check matches only the exact empty
     * string, so a name of spaces passes. Returning true marks the click as consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (tarefanomeEdt.getText().toString().equals("")) {
            Util.showToast("Digite o nome da tarefa", getActivity());
        } else {
            new GravarTarefaTask().execute(tarefanomeEdt.getText().toString());
        }
        return true;
    }

    /**
     * Sends the new task; its String result is always null and onPostExecute adds nothing, so all
     * UI reaction happens inside the Retrofit callback.
     */
    private class GravarTarefaTask extends AsyncTask<String, Void, String> {
        private String erro;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(final String... params) {
            try {
                String urlservidor = Constants.SERVER;
                RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = restAdapter.create(AcessoRestInterface.class);


                // Anonymous HashMap subclass filled by an instance initializer; params[0] is the
                // trimmed-nothing text from the name field, and situacaoId is the fixed string "0"
                // for every new task.
                Map<String,String> map = new HashMap<String,String>(){
                    {
                        put("pacienteId", idPaciente);
                        put("descricao", params[0]);
                        put("situacaoId", "0");
                        put("access_token", Acesso.getUser(getActivity()));
                    }
                };

                // Arguments go in the order user id, patient id, form map, token; the token is
                // sent both here and as "access_token" in the map.
                restInterface.tarefaGravar(Acesso.getIdUser(getActivity()),idPaciente, map, Acesso.getUser(getActivity()), new Callback<Map<String,String>>() {
                    @Override
                    public void success(Map<String,String> o, Response response) {
                        // The response can arrive after the fragment has left its activity;
                        // getActivity() is then null and the dialog cannot be built, so the
                        // response is dropped.
                        if (getActivity() == null) return;
                        if (o != null) {
                            // Success is judged only by an "id" key in the returned map; a
                            // non-null map without it shows the error dialog, and a null body gets
                            // a plain toast.
                            if (o.containsKey("id")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                builder.setMessage("Dados enviados com sucesso!")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The empty Intent and result code 2 go to the
                                                // target fragment; TarefasPacientesFragment reloads
                                                // its list on any call to onActivityResult.
                                                // getTargetFragment() must be non-null here.
                                                Intent i = new Intent();
                                                getTargetFragment().onActivityResult(getTargetRequestCode(),
                                                        2, i);
                                                FragmentManager fm = getFragmentManager();
                                                if(fm.getBackStackEntryCount()>0) {
                                                    fm.popBackStack();
                                                } else {
                                                    getActivity().onBackPressed();
                                                }
                                                return;

                                            }

                                        });
                                // The built dialog is discarded; show() creates and displays a
                                // dialog of its own.
                                builder.create();
                                builder.show();

                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                builder.setMessage("Erro ao enviar os dados!")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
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
                        if (getActivity() == null) return;
                        // Network and HTTP errors from Retrofit arrive here, and the toast shows
                        // RetrofitError's message.
                        Util.showToast(error.getMessage(), getActivity());
                    }
                });
            } catch (Exception ex) {
                // Only errors thrown while building the adapter or starting the call land here;
                // request failures go to failure instead.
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
