/*
 * Shows a patient's nutrition figures in six text labels, filled from the first record the server
 * returns. onCreateView wires the labels and toolbar, reads the patient id from the arguments,
 * shows a spinner and starts CarregarNutricaoTask, which only enqueues a Retrofit request. The
 * success callback passes the first record to loadData, which fills the labels and closes the
 * spinner. The empty-list, null and failure branches close the spinner themselves.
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

import java.util.List;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.Nutricao;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NutricaoFragment extends Fragment {
    /**
     * Holds the first record of the last non-empty reply; any further records in that reply are
     * ignored.
     */
    private Nutricao nutricao;
    /**
     * loadData fills each label from one Nutricao getter. Until then each label keeps the text set
     * in the layout.
     */
    private TextView diaslbl, diasbaixalbl, ofertadalbl, ofertadamedialbl, programadalbl, percetnofertadolbl;
    private ProgressDialog progress;
    private String idPaciente;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_nutricao, container, false);
        diaslbl = view.findViewById(R.id.diaslbl);
        diasbaixalbl = view.findViewById(R.id.diasbaixalbl);
        ofertadalbl = view.findViewById(R.id.ofertadalbl);
        ofertadamedialbl = view.findViewById(R.id.ofertadamedialbl);
        programadalbl = view.findViewById(R.id.programadalbl);
        percetnofertadolbl = view.findViewById(R.id.percetnofertadolbl);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();
        toolbar.setTitleTextColor(Color.WHITE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                // Back stack entries exist when this screen was added by a fragment transaction,
                // so popping returns to the previous screen; otherwise the host activity handles
                // back.
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        // The caller must store the patient id as a String under "idPaciente". Without arguments
        // this line throws.
        idPaciente = (String) getArguments().getSerializable("idPaciente");
        // The spinner stays up until the request's callback or loadData closes it.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();

        // params[0] is the patient id and params[1] the value from Acesso.getUser; both are
        // forwarded after the stored user id.
        new CarregarNutricaoTask().execute(idPaciente, Acesso.getUser(getActivity()));
        return view;
    }

    private class CarregarNutricaoTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The request is enqueued with a Callback, so doInBackground returns null immediately
            // and onPostExecute carries no result; everything happens in the callback.
            try {

                String urlservidor = Constants.SERVER;
                RestAdapter adapter = new RestAdapter.Builder()
                        .setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = adapter
                        .create(AcessoRestInterface.class);
                restInterface.nutricoes(
                        Acesso.getIdUser(getActivity()),
                        params[0],
                        params[1],
                        new Callback<List<Nutricao>>() {

                            public void success(
                                    List<Nutricao> o,
                                    Response response) {
                                // There are three outcomes. A non-empty list fills the labels from
                                // its first element. An empty list only closes the spinner,
                                // leaving the labels as laid out and showing no message. A null
                                // list closes the spinner and shows a generic error toast.
                                if (o != null) {
                                    if (o.size() > 0) {
                                        nutricao = o.get(0);
                                        loadData(o.get(0));
                                    } else {
                                        if (progress != null)
                                            progress.dismiss();
                                    }
                                } else {
                                    if (progress != null) progress.dismiss();
                                    Util.showToast("Erro",
                                            getActivity());
                                }

                            }

                            public void failure(
                                    RetrofitError error) {
                                if (progress != null) progress.dismiss();
                                // Retrofit's own message is shown for both HTTP and network
                                // failures, and the labels stay unchanged.
                                Util.showToast(error.getMessage(),
                                        getActivity());
                            }
                        });
            } catch (Exception ex) {
                Util.showToast(ex.getMessage(),
                        getActivity());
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
     * Copies six fields of the record into their labels. A null record skips the copy but still
     * closes the spinner, so every call ends the loading state.
     */
    private void loadData(Nutricao dados) {
        if (dados != null) {
            diaslbl.setText(dados.getDiasNutricao());
            diasbaixalbl.setText(dados.getDiasBaixaOferta());
            ofertadalbl.setText(dados.getKcalOfertadaTotal());
            ofertadamedialbl.setText(dados.getKcalOfertadaMedia());
            programadalbl.setText(dados.getKcalDiaProgramada());
            percetnofertadolbl.setText(dados.getPercentualKcalOfertado());

        }
        if (progress != null)
            progress.dismiss();
    }
}
