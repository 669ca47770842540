/*
 * Shows the details of one procedure of one patient. onCreateView binds the labels, reads the
 * patient and procedure ids from the arguments, sets up toolbar back navigation, opens a spinner
 * dialog and starts CarregarProcedimentoTask. The task builds a Retrofit client on
 * Constants.SERVER and asks for the detail. A non-null result goes to loadData, which fills the
 * labels and closes the dialog. A null result or a failure closes the dialog and shows a toast.
 * The progress field is shared by onCreateView, loadData and the callbacks, so it is created
 * before the task is started.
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
import magma.expressapps.com.br.magma.objetos.Procedimento;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProcedimentoDetalheFragment extends Fragment {

    /**
     * Each label is filled from one Procedimento getter in loadData. They are bound in
     * onCreateView before the task starts.
     */
    private TextView procedicmentolbl, pendentelbl,iniciolbl,terminolbl,duracaolbl,atbclbl,focolbl,cvclbl,acessolbl;
    private Toolbar toolbar;
    private ProgressDialog progress;
    /**
     * Both ids come from the arguments bundle and are passed to the task as params[0] and
     * params[1].
     */
    private String idProcedimento, idPaciente;

    public ProcedimentoDetalheFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_procedimento_detalhe, container, false);

        procedicmentolbl = view.findViewById(R.id.procedicmentolbl);
        pendentelbl = view.findViewById(R.id.pendentelbl);
        iniciolbl = view.findViewById(R.id.iniciolbl);
        terminolbl =  view.findViewById(R.id.terminolbl);
        duracaolbl = view.findViewById(R.id.duracaolbl);
        atbclbl =  view.findViewById(R.id.atbclbl);
        focolbl = view.findViewById(R.id.focolbl);
        cvclbl =  view.findViewById(R.id.cvclbl);
        acessolbl = view.findViewById(R.id.acessolbl);

        // ProcedimentoFragment stores both ids with putSerializable as Strings, which is why they
        // are cast back to String here.
        Bundle args = getArguments();
        idPaciente =  (String)  args.getSerializable("idPaciente") ;
        idProcedimento =  (String)  args.getSerializable("idProcedimento") ;

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                FragmentManager fm = getFragmentManager();
                // If there is a back stack entry, popping it undoes the transaction that hid the
                // list fragment and added this one. With no entry, the activity handles back.
                if (fm.getBackStackEntryCount() > 0) {

                    fm.popBackStack();

                } else {
                    getActivity().onBackPressed();
                }

            }

        });

        // The dialog stays up while the request is in flight. loadData, the empty-result branch or
        // failure dismisses it.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();

        // The parameter order is patient id, procedure id, user, matching params[0], params[1] and
        // params[2] in doInBackground.
        new CarregarProcedimentoTask().execute(idPaciente, idProcedimento,Acesso.getUser(getActivity()));

        return view;
    }

    private void loadData(Procedimento dados){

        // A null Procedimento leaves the labels unchanged, but the dialog below is still
        // dismissed.
        if(dados != null) {
            procedicmentolbl.setText(dados.getNome());
            pendentelbl.setText(dados.getPendente());
            iniciolbl.setText(dados.getInicio());
            terminolbl.setText(dados.getTermino());
            duracaolbl.setText(dados.getDiasDuracao());
            atbclbl.setText(dados.getAntibiotico());
            focolbl.setText(dados.getFoco());
            cvclbl.setText(dados.getDroga());
            acessolbl.setText(dados.getAcessoCateter());
         }

        if(progress != null){
            progress.dismiss();
        }
    }

    /**
     * doInBackground always returns null. The data comes back through the Retrofit callback, not
     * through onPostExecute.
     */
    private class CarregarProcedimentoTask extends AsyncTask<String, Void, String> {
        private String erro;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {

            try {
                String urlservidor = Constants.SERVER;

                // A new RestAdapter is built for each task run, pointed at Constants.SERVER.
                RestAdapter adapter = new RestAdapter.Builder()
                        .setEndpoint(urlservidor)
                        .build();

                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);

                // Passing a Callback makes this a Retrofit asynchronous call, so doInBackground
                // returns as soon as the request is issued. The first argument is the logged-in
                // user's id from Acesso; the rest are the task params in order.
                restInterface.procedimentoDetalhe(Acesso.getIdUser(getActivity()), params[0], params[1],params[2], new Callback<Procedimento>() {
                    @Override
                    public void success(Procedimento o, Response response) {
                        // A null body counts as an error: the dialog is closed and a generic
                        // "Erro" toast is shown instead of calling loadData.
                        if (o != null) {
                            loadData(o);
                         }  else{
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
                // This catches exceptions raised while building the adapter or issuing the call,
                // not errors from the request itself, which arrive in failure.
                Util.showToast(ex.getMessage(), getActivity());
                ex.printStackTrace();

            }
            return null;
        }

        /**
         * Nothing is done here because the result always arrives through the callback.
         */
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);

        }
    }
}
