/*
 * Lists the patients the logged-in user may see and opens the detail screen for a tapped row.
 * onCreateView shows a spinner and starts a Retrofit request with the user id and user. The
 * success callback binds the returned list to a PacientesAdapter. A tap hides this list and adds a
 * PacienteDetalheFragment on the back stack, passing the row's id under the key that fragment
 * reads. On failure, the response body is checked for one specific server message, and that
 * message or Retrofit's error text is shown as a toast.
 */
package magma.expressapps.com.br.magma.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.activity.adapter.PacientesAdapter;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.Paciente;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class PacientesFragment extends Fragment {

    private ListView listaPacientes;
    private ProgressDialog progress;
    /**
     * Assigned the list from the success callback; loadData receives the same list directly.
     */
    private List pacientes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final View view = inflater.inflate(R.layout.fragment_pacientes, container, false);

        listaPacientes = view.findViewById(R.id.listaPacientes);
        listaPacientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The Paciente is taken from the adapter by position, so it matches whatever list
                // is currently bound.
                Paciente entry = (Paciente) parent.getAdapter().getItem(position);

                Bundle args = new Bundle();
                args.putSerializable("idPaciente", entry.getId());
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                PacienteDetalheFragment fragment = new PacienteDetalheFragment();
                fragment.setArguments(args);

                // Hiding keeps the list view and its scroll position. Popping the "xyz" entry
                // removes the detail screen and shows this list again without reloading.
                fragmentTransaction.hide(PacientesFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, fragment);

                fragmentTransaction.commit();
            }
        });

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();

        // Two parameters, user id then user, read as params[0] and params[1] in doInBackground.
        new CarregarPacientesTask().execute(Acesso.getIdUser(getActivity()),Acesso.getUser(getActivity()));


        return view;
    }

    private class CarregarPacientesTask extends AsyncTask<String, Void, String> {

        private String erro;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {


            try {
                final String urlservidor = Constants.SERVER;

                RestAdapter adapter = new RestAdapter.Builder()
                        .setEndpoint(urlservidor)
                        .build();

                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);

                // Enqueued asynchronously; doInBackground returns before the response arrives, and
                // the callbacks run on the main thread.
                restInterface.pacientes(params[0], params[1], new Callback<List<Paciente>>() {
                    @Override
                    public void success(List<Paciente> lista, Response response) {
                        if(lista!=null) {
                            pacientes = lista;
                            loadData(lista);
                        }else{
                            if (progress != null) progress.dismiss();
                            Util.showToast("Erro", getActivity());
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if(progress!=null){
                            progress.dismiss();
                        }

                        // network errors carry no response body
                        String stringBody = (error.getResponse() != null && error.getResponse().getBody() != null)
                                ? new String(((TypedByteArray) error.getResponse().getBody()).getBytes())
                                : "";
                        // Matches a substring of the body, so the server's text can carry extra
                        // content. When it matches, that fixed message is shown; any other body,
                        // including the empty string used when there is no response, falls back to
                        // Retrofit's error message.
                        if(stringBody.contains("Você não se encontra escalado portanto não tem acesso aos dados dos pacientes")) {
                            Util.showToast("Você não se encontra escalado portanto não tem acesso aos dados dos pacientes", getActivity());
                        }else{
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

    /**
     * A new adapter is created on each call, replacing any earlier one. The spinner is dismissed
     * even when lista is null.
     */
    private void loadData(List<Paciente> lista) {
        if (lista != null) {

            PacientesAdapter adapter = new PacientesAdapter(getActivity(), lista);

            listaPacientes.setAdapter(adapter);
        }

        if (progress != null) {
            progress.dismiss();
        }
    }
}
