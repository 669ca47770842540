/*
 * Lists one patient's tasks, where the patient id and Paciente object come from the fragment
 * arguments. CarregarTarefasTask calls tarefas with user id, patient id, token and "0", receives a
 * plain list and passes it to loadData. The list is fetched again on every onResume and every
 * onActivityResult. Tapping a row opens TarefaEditarFragment, and the menu opens
 * TarefaPacienteNovaFragment; both get the patient id and Paciente and register this fragment as
 * target with code 2. After a save, TarefaPacienteNovaFragment calls onActivityResult here, which
 * reloads. Spinner handling matches the all-patients list: one shared dialog, dismissed before
 * being replaced.
 */
package magma.expressapps.com.br.magma.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.activity.adapter.TarefaAdapter;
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

public class TarefasPacientesFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
    private ListView listaTarefas;
    private List tarefas;
    private ProgressDialog progress;
    /**
     * Patient scope for every request and child screen, read once in onCreateView from the
     * "idPaciente" argument.
     */
    private String idPaciente;
    /**
     * Passed on to children and to TarefaAdapter unchanged.
     */
    private Paciente paciente;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tarefas_pacientes, container, false);

        listaTarefas = view.findViewById(R.id.listaPacientes);

        // informar idpaciente
        Bundle args = getArguments();
        // getArguments() must be non-null; a missing key leaves these fields null, and that null
        // is then sent in requests and to children.
        idPaciente = (String) args.getSerializable("idPaciente");
        paciente = (Paciente) args.getSerializable("paciente");

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.tarefaspacientemenu);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setTitleTextColor(Color.WHITE);
        // Back arrow pops this screen's back-stack entry, or defers to the activity when there is
        // none.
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
        listaTarefas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tarefas entry = (Tarefas) parent.getAdapter().getItem(position);
                Bundle args = new Bundle();
                args.putSerializable("idtarefa",entry.getId());
                // Unlike the all-patients list, the patient id comes from this fragment's
                // arguments, not from the tapped task.
                args.putSerializable("idPaciente",idPaciente);
                args.putSerializable("paciente",paciente);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                TarefaEditarFragment fragment = new TarefaEditarFragment(); // here's your fragment
                fragment.setTargetFragment(TarefasPacientesFragment.this, 2);
                fragment.setArguments(args);
                // Hide keeps this list alive under the editor; popping "xyz" brings it back.
                fragmentTransaction.hide(TarefasPacientesFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, fragment);
                fragmentTransaction.commit();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (progress != null) progress.dismiss();
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();
        // Parameter order must match doInBackground: user id, patient id, token.
        new CarregarTarefasTask().execute(Acesso.getIdUser(getActivity()),idPaciente, Acesso.getUser(getActivity()));

    }
    @Override
    public void onResume() {
        super.onResume();
        if (progress != null) progress.dismiss();
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();
        new CarregarTarefasTask().execute(Acesso.getIdUser(getActivity()),idPaciente, Acesso.getUser(getActivity()));
    }

    /**
     * A null list leaves the previous adapter. A non-null list scrolls to its last row, e.g. 3
     * tasks select position 2.
     */
    private void loadData( List<Tarefas> lista ) {
        if (lista != null) {
            TarefaAdapter adapter = new TarefaAdapter(getActivity(), lista, paciente);
            listaTarefas.setAdapter(adapter);
            listaTarefas.setSelection(lista.size() - 1);
        }
        if (progress != null) {
            progress.dismiss();
        }
    }

    private class CarregarTarefasTask extends AsyncTask<String, Void, String> {
        private String erro;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String urlservidor = Constants.SERVER;
                RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = restAdapter.create(AcessoRestInterface.class);

                // params[0], params[1] and params[2] map to user id, patient id and token,
                // followed by a fixed "0".
                restInterface.tarefas(params[0],params[1],params[2],"0", new Callback<List<Tarefas>>() {
                    @Override
                    public void success(List<Tarefas> o, Response response) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // Any non-null list reaches loadData, so an empty result clears the view.
                        // Only a non-empty list is stored in tarefas, so after an empty response
                        // the field still holds the previous load.
                        if (o != null) {
                            if (o.size() > 0) {
                                tarefas = o;
                                loadData(o);
                            } else {
                                loadData(o);
                            }
                        } else {

                            Util.showToast("Erro", getActivity());

                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        // Failures show RetrofitError's message; the body is not inspected here.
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

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Bundle args = new Bundle();
        // TarefaPacienteNovaFragment reads both keys and dereferences paciente, so both must be
        // set.
        args.putSerializable("idPaciente",idPaciente);
        args.putSerializable("paciente",paciente);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TarefaPacienteNovaFragment fragment = new TarefaPacienteNovaFragment(); // here's your fragment
        fragment.setArguments(args);
        fragmentTransaction.hide(this);
        // The new-task screen reads this target and calls it back with code 2 after a successful
        // save.
        fragment.setTargetFragment(this, 2);
        fragmentTransaction.addToBackStack("xyz");
        fragmentTransaction.add(R.id.storefront_map, fragment);
        fragmentTransaction.commit();
        return true;
    }
}
