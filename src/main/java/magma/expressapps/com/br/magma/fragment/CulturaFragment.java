/*
 * Lists a patient's cultures and opens the detail screen for the tapped one. The patient id comes
 * from "idPaciente" in the arguments. CarregarCulturaTask requests cultura with the user id, that
 * patient id and the user name while a spinner is shown. A non-null list is kept in culturas and
 * shown through CulturaListaAdapter, scrolled to its last entry. Tapping a row adds a
 * CulturaDetalheFragment carrying the patient id and the row's Cultura id, and hides this fragment
 * in the same back-stack transaction.
 */
package magma.expressapps.com.br.magma.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.activity.adapter.CulturaListaAdapter;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.Cultura;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CulturaFragment extends Fragment {

    /**
     * Holds the last list the server returned; the same list is handed to the adapter.
     */
    private List<Cultura> culturas;
    private String idPaciente;
    private ListView listaCultura;
    private ProgressDialog progress;

    public CulturaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cultura, container, false);

        listaCultura = view.findViewById(R.id.listaCultura);
        // A row can only be tapped after loadData has set an adapter, so the list item at the
        // tapped position is a Cultura from the server response.
        listaCultura.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The item is taken from the adapter, not from culturas, so it matches what is
                // shown at that row.
                Cultura entry = (Cultura)parent.getAdapter().getItem(position);

                // These keys match what CulturaDetalheFragment reads from its arguments, so the
                // names must stay in step.
                Bundle data = new Bundle();
                data.putSerializable("idPaciente", idPaciente);
                data.putSerializable("idCultura", entry.getId());

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                CulturaDetalheFragment fragment = new CulturaDetalheFragment();
                fragment.setArguments(data);
                // Hiding instead of replacing keeps this fragment's view and loaded list. Popping
                // the "xyz" entry removes the detail fragment and shows this one again without
                // reloading.
                fragmentTransaction.hide(CulturaFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                // R.id.storefront_map must be a container in the host activity's layout.
                fragmentTransaction.add(R.id.storefront_map, fragment);
                fragmentTransaction.commit();
            }
        });

        // Arguments with "idPaciente" are required. The id is also needed later when a row is
        // tapped.
        Bundle b = getArguments();
        idPaciente = (String) b.getSerializable("idPaciente");

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();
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

        // Dismissed by loadData or by the callback's error branches once the request ends.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();

        // Params are patient id then user name. The task adds the user id itself.
        new CarregarCulturaTask().execute(idPaciente,Acesso.getUser(getActivity()));

        return view;
    }

    /**
     * Replaces the adapter with one over the new list. With 4 items, setSelection(3) moves to the
     * last row, so the newest end of the list is visible first.
     */
    private void loadData(List<Cultura> lista){
        if(lista != null){
            CulturaListaAdapter adapter = new CulturaListaAdapter(getActivity(),lista);
            listaCultura.setAdapter(adapter);

            // seta a scroll na última posicao da lista
            listaCultura.setSelection(lista.size()-1);

        }
        // dismiss closes the dialog for good. A later load depends on onCreateView creating a new
        // one.
        if(progress != null){
            progress.dismiss();
        }
    }
    /**
     * Takes the patient id and user name. The list reaches the screen only through the callback,
     * not through onPostExecute.
     */
    private class CarregarCulturaTask extends AsyncTask<String, Void, String> {
        private String erro;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {

            try {

                String urlservidor = Constants.SERVER;

                final RestAdapter adapter = new RestAdapter.Builder()
                        .setEndpoint(urlservidor) // The base API endpoint.
                        .build();

                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);
                // The user id goes ahead of params[0] (patient id) and params[1] (user name).
                restInterface.cultura(Acesso.getIdUser(getActivity()),params[0], params[1], new Callback<List<Cultura>>() {

                    @Override
                    public void success(List<Cultura> o, Response response) {

                        // Only null counts as an error here. An empty list still goes to loadData.
                        if (o == null) {
                            if (progress != null) progress.dismiss();
                            Util.showToast("Erro", getActivity());
                        } else {
                            culturas = o;
                            loadData(o);
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (progress != null) progress.dismiss();
                        Util.showToast(error.getMessage(), getActivity());
                    }
                });
            } catch (Exception ex) {
                // Reports errors raised before a callback exists. The spinner stays open on this
                // path.
                Util.showToast(ex.getMessage(), getActivity());
                ex.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
        }

    }
}
