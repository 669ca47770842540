/*
 * Lists the tasks visible to the logged-in user across patients and reloads them whenever the
 * fragment resumes or a child screen reports back. CarregarTarefasTask calls tarefasPacientes with
 * the user id and token, and the response map's "tarefas" entry is either the list, which loadData
 * binds to the ListView, or an error object whose message is shown. Tapping a row opens
 * TarefaEditarFragment for that task, and the menu opens TarefaNovaFragment. Both hide this
 * fragment, push the change on the back stack and register this fragment as target with request
 * code 2. The progress field is shared: each reload dismisses the old dialog before showing a new
 * one, and the callbacks dismiss it.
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
import java.util.Map;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.activity.adapter.TarefaAdapter;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.Tarefas;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class TarefasFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
    private ListView listaTarefas;
    /**
     * Last successfully loaded list, assigned after it is shown.
     */
    private List tarefas;
    /**
     * Single spinner slot; replacing it without dismissing first would leave the earlier dialog on
     * screen.
     */
    private ProgressDialog progress;
    private String idPaciente;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tarefas, container, false);

        // The list view here carries the id listaPacientes in the layout.
        listaTarefas = view.findViewById(R.id.listaPacientes);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.tarefaspacientemenu);
        toolbar.showOverflowMenu();
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setTitleTextColor(Color.WHITE);

        listaTarefas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object must be a Tarefas; the adapter is a TarefaAdapter built over
                // List<Tarefas> in loadData.
                Tarefas entry = (Tarefas) parent.getAdapter().getItem(position);
                Bundle args = new Bundle();
                args.putSerializable("idtarefa",entry.getId());
                // This screen is not tied to one patient, so the patient id is taken from the
                // tapped task itself.
                args.putSerializable("idPaciente",entry.getPacienteId());

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                TarefaEditarFragment fragment = new TarefaEditarFragment(); // here's your fragment
                // Request code 2 is set, but onActivityResult here ignores both codes and always
                // reloads.
                fragment.setTargetFragment(TarefasFragment.this, 2);
                fragment.setArguments(args);
                // Hiding rather than replacing keeps this fragment and its list alive; popping the
                // "xyz" entry reverses both the hide and the add.
                fragmentTransaction.hide(TarefasFragment.this);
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
        new CarregarTarefasTask().execute(Acesso.getIdUser(getActivity()), Acesso.getUser(getActivity()));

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
        new CarregarTarefasTask().execute(Acesso.getIdUser(getActivity()), Acesso.getUser(getActivity()));
    }

    /**
     * A null list leaves the current adapter in place. Otherwise the list scrolls to its last row,
     * e.g. 5 tasks select position 4. The spinner is dismissed either way.
     */
    private void loadData( List<Tarefas> lista ) {
        if (lista != null) {
            TarefaAdapter adapter = new TarefaAdapter(getActivity(), lista, null);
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
                // params[0] is the user id and params[1] the token, in the order passed to
                // execute.
                restInterface.tarefasPacientes(params[0], params[1], new Callback<Map<String,List<Tarefas>>>() {
                    @Override
                    public void success(Map<String,List<Tarefas>> o, Response response) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // A null body or an empty map both end with a generic error toast and no
                        // list update.
                        if (o == null || o.size() ==0){
                            Util.showToast("Erro", getActivity());

                        } else {
                            // The "tarefas" value is either a list, shown then stored, or a nested
                            // map read as error.message; any other shape fails the casts in the
                            // else branch.
                            if (o.get("tarefas") instanceof List ) {
                                loadData(o.get("tarefas"));
                                tarefas = o.get("tarefas");
                            } else {
                                // o servidor devolve um objeto de erro no lugar da lista
                                Util.showToast((String) ((Map) ((Map) (o.get("tarefas"))).get("error")).get("message"), getActivity());
                            }

                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // The raw body is read only when it is a TypedByteArray; otherwise it
                        // stays empty, the contains test fails, and RetrofitError's message is
                        // shown.
                        String stringBody = "";
                        if (error.getResponse() != null && error.getResponse().getBody() instanceof TypedByteArray) {
                            stringBody = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                        }
                        // This one server message is recognized in the body and shown as is; every
                        // other failure falls back to the generic error text.
                        if (stringBody.contains("Não existem tarefas registradas ou você não se encontra escalado e portanto não tem acesso aos dados dos pacientes")){
                            Util.showToast("Não existem tarefas registradas ou você não se encontra escalado e portanto não tem acesso aos dados dos pacientes", getActivity());
                        } else {
                            Util.showToast(error.getMessage(), getActivity());
                        }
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
        // The new-task screen opened here gets an empty argument bundle, with no patient.
        Bundle args = new Bundle();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TarefaNovaFragment fragment = new TarefaNovaFragment(); // here's your fragment
        fragment.setArguments(args);
        fragmentTransaction.hide(this);
        // Target with code 2 lets the new-task screen report back and trigger a reload.
        fragment.setTargetFragment(this, 2);
        fragmentTransaction.addToBackStack("xyz");
        fragmentTransaction.add(R.id.storefront_map, fragment);
        fragmentTransaction.commit();
        return true;
    }
}
