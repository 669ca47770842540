/*
 * Shows one patient task with its patient details and lets the user record an observation and mark
 * the task as executed. onCreateView reads the patient id, an optional patient object and the task
 * id from the fragment arguments. It then loads the patient, only when no object was passed, and
 * always loads the task. Each AsyncTask builds a Retrofit RestAdapter against Constants.SERVER and
 * issues an asynchronous call. The call's Callback fills the labels and the shared tarefa and
 * paciente fields. Executing sends the observation with situacaoId "1" and, on a success response,
 * reports result code 2 to the target fragment before leaving the screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.Paciente;
import magma.expressapps.com.br.magma.objetos.Tarefas;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TarefaEditarFragment extends Fragment {

    private EditText observacaolbl;
    private TextView leitolbl;
    private TextView rhlbl;
    private TextView pacientelbl;
    private TextView tarefanomelbl;
    /**
     * Patient id from the arguments; it is sent with the patient load, the task load and the
     * execute request.
     */
    private String idPaciente;
    private ProgressDialog progress;
    /**
     * Task id from the arguments, used in both the load and the execute request.
     */
    private String idtarefa;
    /**
     * Set only by loadData once the task response arrives. Until then it is null, so the button's
     * already-executed check lets the request through.
     */
    private Tarefas tarefa;
    /**
     * Either the object passed in the arguments or, when that is absent, the one stored by
     * CarregarPacienteTask's callback.
     */
    private Paciente paciente;

    public TarefaEditarFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tarefa_editar, container, false);
        rhlbl = view.findViewById(R.id.rhlbl);
        leitolbl = view.findViewById(R.id.leitolbl);
        pacientelbl = view.findViewById(R.id.pacientelbl);
        tarefanomelbl = view.findViewById(R.id.tarefanomelbl);
        observacaolbl = view.findViewById(R.id.observacaolbl);

        Button executarBtn = view.findViewById(R.id.executarBtn);
        executarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty observation is rejected before any request is made. Text made only of
                // spaces is not equal to "" and passes.
                if(observacaolbl.getText().toString().equals("")){
                    Util.showToast("Digite uma observacao",getActivity());
                }else{
                    // Situacao "1" is the same value ExecutarTarefaTask sends as situacaoId, so a
                    // task already in that state is not sent again. A null task or null situacao
                    // lets the request go ahead.
                    if(tarefa != null && tarefa.getSituacao() != null &&tarefa.getSituacao().equals("1")){
                        Util.showToast("Tarefa já foi marcada como executada",getActivity());
                    }else {
                        // No parameters are passed: the task reads the observation text,
                        // idPaciente and idtarefa from the fragment when it builds the request.
                        new ExecutarTarefaTask().execute();
                    }

                }
            }
        });

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment when the back stack has entries; otherwise the back action is
                // handed to the activity.
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        // getArguments() must be non-null here. The caller must store all three values as
        // Serializable under exactly these keys, because they are read back with getSerializable
        // and cast.
        Bundle args = getArguments();
        idPaciente = (String) args.getSerializable("idPaciente");
        paciente = (Paciente) args.getSerializable("paciente");
        idtarefa = (String) args.getSerializable("idtarefa");

        // With no patient object, the labels stay empty until the callback calls carregaPaciente.
        // The argument order (user id, patient id, token) matches params[0] to params[2] in that
        // task.
        if(paciente == null){
            new CarregarPacienteTask().execute(Acesso.getIdUser(getActivity()), idPaciente, Acesso.getUser(getActivity()));
        }else{
            rhlbl.setText(paciente.getRh());
            leitolbl.setText(paciente.getLeito());
            pacientelbl.setText(paciente.getNome());
        }

        // Runs whichever patient branch was taken. The four parameters, in order, are user id,
        // patient id, task id and the Acesso.getUser value.
        new CarregarTarefaTask().execute(Acesso.getIdUser(getActivity()), idPaciente, idtarefa, Acesso.getUser(getActivity()));

        return view;
    }

    /**
     * Callback target of CarregarTarefaTask. It stores the task so the execute button's situacao
     * check can see it, and puts comentarios into the editable observation field, so an existing
     * observation becomes the starting text. A null argument leaves both the labels and tarefa
     * unchanged.
     */
    private void loadData(Tarefas dados){

        if(dados != null){
            tarefa = dados;
            observacaolbl.setText(dados.getComentarios());
            tarefanomelbl.setText(dados.getDescricao());
        }

        if(progress != null){
            progress.hide();
        }
    }

    /**
     * Fills the same three labels as the paciente branch of onCreateView. pc must be non-null,
     * which the only caller checks first.
     */
    private void carregaPaciente(Paciente pc){
        rhlbl.setText(pc.getRh());
        leitolbl.setText(pc.getLeito());
        pacientelbl.setText(pc.getNome());
    }

    /**
     * doInBackground only queues the Retrofit call. The Callback runs after doInBackground has
     * already returned null, so onPostExecute completes before any task data is shown.
     */
    private class CarregarTarefaTask extends AsyncTask<String, Void, String> {

        public CarregarTarefaTask() {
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
                restInterface.tarefaCarrega(params[0], params[1],params[2],params[3], new Callback<Tarefas>() {
                    @Override
                    public void success(Tarefas o, Response response) {
                        // A null body counts as an error and shows a generic toast, while a
                        // RetrofitError shows its own message.
                        if (o != null) {
                           loadData(o);
                        } else {
                            Util.showToast("Erro", getActivity());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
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

    private class CarregarPacienteTask extends AsyncTask<String, Void, String> {
        private String erro;

        public CarregarPacienteTask() {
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
                restInterface.paciente(params[0], params[1],params[2], new Callback<Paciente>() {
                    @Override
                    public void success(Paciente o, Response response) {
                        if (o != null) {
                            carregaPaciente(o);
                            // The field is assigned only after the labels are filled. Until this
                            // success runs, paciente keeps the null it had from the arguments.
                            paciente = o;
                        } else {
                            Util.showToast("Erro", getActivity());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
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

    private class ExecutarTarefaTask extends AsyncTask<String, Void, String> {
        private String erro;

        public ExecutarTarefaTask() {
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

                // Anonymous HashMap subclass filled in an instance initializer. The access token
                // goes both into this body map and, separately, as an argument of tarefaExecutar.
                Map<String,String> map = new HashMap<String,String>() {
                    {
                        put("comentarios", observacaolbl.getText().toString());
                        // "1" marks the task as executed, the same value the execute button checks
                        // to refuse a second send.
                        put("situacaoId", "1");
                        put("access_token", Acesso.getUser(getActivity()));
                    }
                };

                restInterface.tarefaExecutar(Acesso.getIdUser(getActivity()), idPaciente,idtarefa,map, Acesso.getUser(getActivity()),new Callback<Map>() {
                    @Override
                    public void success(Map o, Response response) {
                        if (o != null) {
                            // Two response shapes are handled: one wrapping an escala object that
                            // holds an error map, and a flat one where an id signals success.
                            if(o.containsKey("escala")){
                                Map statusres = (Map) o.get("escala");
                                Map erro = (Map) statusres.get("error");

                                // An errorCode means the server refused the change. The dialog
                                // shows the server's message, and its Ok button only closes the
                                // dialog, keeping the user on this screen with the observation
                                // intact.
                                if(erro.containsKey("errorCode")){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage((String) erro.get("message"))
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    builder.create();
                                    builder.show();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("Dados enviados com sucesso!")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Result code 2 is delivered straight to the target
                                                    // fragment's onActivityResult with an empty Intent.
                                                    // The caller must therefore have set a target
                                                    // fragment before showing this one.
                                                    Intent intent = new Intent();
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
                                }
                            }else{
                                // Without escala, an id key in the body is taken as success.
                                if(o.containsKey("id")){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("Dados enviados com sucesso!")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    Intent intent = new Intent();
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
                                }else{
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("Erro ao enviar os dados!")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    // Unlike the errorCode case above, this error dialog
                                                    // also reports result code 2 and leaves the screen.
                                                    Intent intent = new Intent();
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
                                }
                            }

                        } else {
                            // A null body on a success callback shows only a generic toast and
                            // shows no dialog.
                            Util.showToast("Erro", getActivity());
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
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
