/*
 * Shows census counters for one patient. onCreateView reads "idPaciente" and "paciente" from the
 * arguments and fills three labels straight away from the Paciente's getRh, getLeito and
 * getMotivoApache. It then shows a spinner and starts CarregarCensoTask with the patient id and
 * the user name. The task also sends the user id with the censo call. A non-empty response map is
 * kept in censo and passed to loadData, which writes each counter with its unit and dismisses the
 * spinner. Both error branches of the callback also dismiss the spinner and show a toast.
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
import android.widget.ListView;
import android.widget.TextView;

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

public class CensoFragment extends Fragment {

    /**
     * The first three labels are filled from the Paciente argument. The rest are filled from the
     * server response in loadData.
     */
    private TextView rglbl,utilbl,apachelbl,preUTILlbl,utilLBL,vmLBL,cvcLBL,trsLBL,atbsLBL,DVELBL,pamLBL;
    private String idpaciente;
    private Paciente paciente;
    /**
     * Raw map type; it holds the last non-empty response from the censo call.
     */
    private Map censo;
    private ListView listaCenso;
    private ProgressDialog progress;

    public CensoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_censo, container, false);

        rglbl = view.findViewById(R.id.rglbl);
        utilbl = view.findViewById(R.id.utilbl);

        apachelbl = view.findViewById(R.id.apachelbl);
        preUTILlbl = view.findViewById(R.id.preUTILlbl);
        utilLBL = view.findViewById(R.id.utilLBL);
        vmLBL = view.findViewById(R.id.vmLBL);
        cvcLBL = view.findViewById(R.id.cvcLBL);
        trsLBL = view.findViewById(R.id.trsLBL);
        atbsLBL = view.findViewById(R.id.atbsLBL);
        DVELBL = view.findViewById(R.id.DVELBL);
        pamLBL = view.findViewById(R.id.pamLBL);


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

        listaCenso = view.findViewById(R.id.lista);

        // Arguments are required. Both keys must be present, because paciente is used on the next
        // lines without a null check.
        Bundle b = getArguments();
        idpaciente = (String) b.getSerializable("idPaciente");
        paciente = (Paciente) b.getSerializable("paciente");

        rglbl.setText(paciente.getRh());
        utilbl.setText(paciente.getLeito());
        apachelbl.setText(paciente.getMotivoApache());


        // The spinner is shown before the request starts. It is dismissed by loadData on success,
        // or directly in the callback's error branches.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();

        // Params are patient id then user name. The user id is read inside the task.
        new CarregarCensoTask().execute(idpaciente,Acesso.getUser(getActivity()));

        return view;
    }

    /**
     * A null map only dismisses the spinner. A missing key leaves its label empty, and a present
     * value gets a unit. For example, diasUti "5" gives "5 dias", and sessoesTrs "3" gives "3
     * sessões", the only counter labelled in sessions.
     */
    private void loadData(Map dados){
        if(dados != null){
            preUTILlbl.setText(dados.get("diasPreUti") == null?"":dados.get("diasPreUti")+" dias");
            utilLBL.setText(dados.get("diasUti") == null?"":dados.get("diasUti")+" dias");

           preUTILlbl.setText(dados.get("diasPreUti") == null?"":dados.get("diasPreUti")+" dias");
            vmLBL.setText(dados.get("diasVm")== null?"":dados.get("diasVm")+" dias");
            cvcLBL.setText(dados.get("diasCvc") == null?"":dados.get("diasCvc")+" dias");
            trsLBL.setText(dados.get("sessoesTrs") == null?"":dados.get("sessoesTrs")+" sessões");
            atbsLBL.setText(dados.get("diasAtbs")== null?"":dados.get("diasAtbs")+" dias");
            DVELBL.setText(dados.get("diasDve")== null?"":dados.get("diasDve")+" dias");
            pamLBL.setText(dados.get("diasPam")== null?"":dados.get("diasPam")+" dias");

        }
        // Uses dismiss, which closes the dialog for good. Every load therefore needs the new
        // dialog built in onCreateView.
        if(progress != null){
            progress.dismiss();
        }
    }
    /**
     * Takes the patient id and user name. It always returns null; the outcome is handled in the
     * Retrofit callback.
     */
    private class CarregarCensoTask extends AsyncTask<String, Void, String> {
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
                // The user id is passed before the two task params, in the order the censo call
                // expects.
                restInterface.censo(Acesso.getIdUser(getActivity()), params[0], params[1], new Callback<Map<String, String>>() {

                    @Override
                    public void success(Map<String, String> o, Response response) {

                        // A null or empty map is an error. The spinner must be dismissed here
                        // because loadData, which normally does it, is not called.
                        if (o == null || o.size() == 0) {
                            if (progress != null) progress.dismiss();
                            Util.showToast("Erro", getActivity());
                        } else {
                            censo = o;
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
                // Catches setup or call errors before a callback exists. This path shows a toast
                // but leaves the spinner open.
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
