/*
 * Shows the details of one culture for a patient. The arguments must hold "idPaciente" and
 * "idCultura", as the culture list screen supplies them. After the labels and toolbar are set up,
 * a spinner is shown and CarregarCulturaTask requests culturaDetalhe with the user id, patient id,
 * culture id and user name. A non-null Cultura fills the five labels from its getters and closes
 * the spinner. A null result or a failure closes the spinner and shows a toast.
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
import android.widget.TextView;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.Cultura;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CulturaDetalheFragment extends Fragment {

    private String idPaciente, idCultura;
    /**
     * Each label shows one Cultura getter: collection date, germ, material, result date and
     * clinical significance, matched by name.
     */
    private TextView coletalbl, germelbl, materiallbl, resultadolbl, significadolbl;
    private ProgressDialog progress;

    public CulturaDetalheFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cultura_detalhe, container, false);

        coletalbl = view.findViewById(R.id.coletalbl);
        germelbl = view.findViewById(R.id.germelbl);
        materiallbl = view.findViewById(R.id.materiallbl);
        resultadolbl = view.findViewById(R.id.resultadolbl);
        significadolbl = view.findViewById(R.id.significadolbl);

        // getArguments must not be null here. Both ids are read as Serializable and cast to
        // String.
        Bundle b = getArguments();
        idPaciente = (String) b.getSerializable("idPaciente");
        idCultura = (String) b.getSerializable("idCultura");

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

        // Shown before the request. It is dismissed by loadData or by the callback's error
        // branches, so no success path leaves it open.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();

        // Param order matters: patient id, culture id, user name. The task maps them by index onto
        // the call.
        new CarregarCulturaTask().execute(idPaciente, idCultura, Acesso.getUser(getActivity()));

        return view;
    }

    /**
     * A null Cultura leaves the labels as the layout defines them. The spinner is dismissed either
     * way.
     */
    private void loadData(Cultura dados) {
        if (dados != null) {

            coletalbl.setText(dados.getDataColeta());
            germelbl.setText(dados.getGerme());
            materiallbl.setText(dados.getMaterial());
            resultadolbl.setText(dados.getDataResultado());
            significadolbl.setText(dados.getSignificadoClinico());

        }
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Takes three params. It returns nothing useful, because the result only reaches the screen
     * through the callback.
     */
    private class CarregarCulturaTask extends AsyncTask<String, Void, String> {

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
                // The call takes the user id first, then params[0..2], which are patient id,
                // culture id and user name.
                restInterface.culturaDetalhe(Acesso.getIdUser(getActivity()), params[0], params[1], params[2], new Callback<Cultura>() {

                    @Override
                    public void success(Cultura o, Response response) {

                        // loadData is skipped on this branch, so the spinner has to be dismissed
                        // here.
                        if (o == null) {
                            if (progress != null) progress.dismiss();
                            Util.showToast("Erro", getActivity());
                        } else {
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
                // Covers errors that happen before the call is sent. The spinner is not dismissed
                // on this path.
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
