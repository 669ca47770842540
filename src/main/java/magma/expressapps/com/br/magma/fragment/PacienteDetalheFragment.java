/*
 * Shows one patient's details and acts as a hub that opens the patient's other screens. The
 * patient id comes in the fragment arguments under "idPaciente" and is passed to Retrofit. The
 * success callback fills the labels through loadData and stores the result in paciente. Every
 * navigation handler, whether a tapped panel or a bottom-sheet button, builds an argument Bundle.
 * It then hides this fragment and adds the target into R.id.storefront_map in one back-stacked
 * transaction. The progress dialog opened in onCreateView is closed on every response path:
 * success, null body or failure.
 */
package magma.expressapps.com.br.magma.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * Toolbar menu clicks are routed here by setOnMenuItemClickListener in onCreateView.
 */
public class PacienteDetalheFragment extends Fragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    private Toolbar toolbar;
    private TextView lblpaciente;
    private TextView lblidade;
    private TextView lblSexo;
    private TextView lblRH;
    private TextView lblInternacao;
    private TextView lblInternacaoUTI;
    private TextView lbltpinternacao;
    private TextView lblProcedencia;
    private TextView lblpreUTI;
    private TextView lbldiasUTI;
    private TextView lblapache;
    private ListView listaPacientes;
    private ProgressDialog progress;
    private RelativeLayout relativeIndice;
    private RelativeLayout relativeTarefa;
    private RelativeLayout relativeCenso;

    /**
     * Set from the arguments in onCreateView; click handlers read it at click time, so it holds
     * the value by the time any tap can happen.
     */
    private String idPaciente;
    /**
     * Stays null until the success callback runs, so a panel or button tapped before the response
     * arrives passes a null "paciente" to the next fragment.
     */
    private Paciente paciente;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the FragmentManager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_paciente_detalhe, container, false);

        lblpaciente = view.findViewById(R.id.lblpaciente);
        lblidade = view.findViewById(R.id.lblidade);
        lblSexo = view.findViewById(R.id.lblSexo);
        lblRH = view.findViewById(R.id.lblRH);
        lblInternacao = view.findViewById(R.id.lblInternacao);
        lblInternacaoUTI = view.findViewById(R.id.lblInternacaoUTI);
        lblpreUTI = view.findViewById(R.id.lblpreUTI);
        lbldiasUTI = view.findViewById(R.id.lbldiasUTI);
        lblProcedencia = view.findViewById(R.id.lblProcedencia);
        lbltpinternacao = view.findViewById(R.id.lbltpinternacao);
        lblapache = view.findViewById(R.id.lblapache);
        relativeIndice = view.findViewById(R.id.relativeIndice);
        // Opens the predictive-index screen with only the id; unlike the census and task panels,
        // no Paciente object is passed.
        relativeIndice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Bundle args = new Bundle();
                args.putSerializable("idPaciente", idPaciente);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                IndicePreditivoFragment fragment = new IndicePreditivoFragment();
                fragment.setArguments(args);

                // Hiding instead of replacing keeps this view and its loaded labels alive. Popping
                // the "xyz" entry undoes both steps, so this screen shows again without running
                // onCreateView or a new request.
                fragmentTransaction.hide(PacienteDetalheFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, fragment);

                fragmentTransaction.commit();
            }
        });

        relativeCenso = view.findViewById(R.id.relativeCenso);
        relativeCenso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Bundle args = new Bundle();
                args.putSerializable("idPaciente", idPaciente);
                // Passes whatever paciente holds now, which is null if the request has not
                // finished.
                args.putSerializable("paciente", paciente);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                CensoFragment fragment = new CensoFragment();
                fragment.setArguments(args);

                fragmentTransaction.hide(PacienteDetalheFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, fragment);

                fragmentTransaction.commit();
            }
        });

        relativeTarefa = view.findViewById(R.id.relativeTarefa);
        relativeTarefa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle args = new Bundle();
                args.putSerializable("idPaciente", idPaciente);
                args.putSerializable("paciente", paciente);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                TarefasPacientesFragment fragment = new TarefasPacientesFragment();
                fragment.setArguments(args);

                fragmentTransaction.hide(PacienteDetalheFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, fragment);

                fragmentTransaction.commit();
            }
        });

        // Precondition: the caller must set arguments containing "idPaciente", as
        // PacientesFragment does; getArguments() is dereferenced directly here.
        idPaciente = (String) getArguments().getSerializable("idPaciente");

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.pacientedetalhemenu);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();
        toolbar.setTitleTextColor(Color.WHITE);

        toolbar.setOnMenuItemClickListener(this);
        // The back arrow pops the top back-stack entry, normally the one that opened this screen,
        // and falls back to the activity's own back handling when the stack is empty.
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


        // Shown before the request starts. loadData, the null-body branch and the failure callback
        // each dismiss it.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();


        Log.e("&&&&****", idPaciente);
        // Argument order matters: user id, patient id, user, which doInBackground reads as
        // params[0], params[1] and params[2].
        new CarregarPacientesTask().execute(Acesso.getIdUser(getActivity()), idPaciente,Acesso.getUser(getActivity()));


        return view;
    }

    /**
     * Every menu item opens the same bottom sheet, whichever item was tapped. Each tap inflates a
     * new dialog, and the method returns false, so the click is not reported as consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {


        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this.getActivity());
        // Inflated with a null parent because the view becomes the dialog's content rather than
        // part of this fragment's layout.
        View sheetView = this.getActivity().getLayoutInflater().inflate(R.layout.bottomsheetdialog, null);
        mBottomSheetDialog.setContentView(sheetView);

        Button patologiaBtn = sheetView.findViewById(R.id.patologiatbn);

        patologiaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sheet is dismissed before the transaction so it does not stay on top of the
                // fragment being opened.
                mBottomSheetDialog.dismiss();
                Bundle args = new Bundle();
                args.putSerializable("idPaciente", idPaciente);
                // Among the sheet buttons, only this one forwards the Paciente object along with
                // the id.
                args.putSerializable("paciente", paciente);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                DiagnosticoFragment fragment = new DiagnosticoFragment();
                fragment.setArguments(args);

                fragmentTransaction.hide(PacienteDetalheFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, fragment);

                fragmentTransaction.commit();

            }
        });

        Button procedimentosBtn = sheetView.findViewById(R.id.procedimentostbn);

        procedimentosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBottomSheetDialog.dismiss();
                Bundle args = new Bundle();
                args.putSerializable("idPaciente", idPaciente);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                ProcedimentoFragment fragment = new ProcedimentoFragment();
                fragment.setArguments(args);

                fragmentTransaction.hide(PacienteDetalheFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, fragment);

                fragmentTransaction.commit();
            }
        });

        Button culturasBtn = sheetView.findViewById(R.id.culturasbtn);

        culturasBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBottomSheetDialog.dismiss();
                Bundle args = new Bundle();
                args.putSerializable("idPaciente", idPaciente);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                CulturaFragment fragment = new CulturaFragment();
                fragment.setArguments(args);

                fragmentTransaction.hide(PacienteDetalheFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, fragment);

                fragmentTransaction.commit();

            }
        });

        Button sepseBtn = sheetView.findViewById(R.id.sepsebtn);

        sepseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBottomSheetDialog.dismiss();
                Bundle args = new Bundle();
                args.putSerializable("idPaciente", idPaciente);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                SepsesFragment fragment = new SepsesFragment();
                fragment.setArguments(args);

                fragmentTransaction.hide(PacienteDetalheFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, fragment);

                fragmentTransaction.commit();

            }
        });

        Button sofaBtn = sheetView.findViewById(R.id.sofabtn);

        sofaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBottomSheetDialog.dismiss();
                Bundle args = new Bundle();
                args.putSerializable("idPaciente", idPaciente);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                SofaFragment fragment = new SofaFragment();
                fragment.setArguments(args);

                fragmentTransaction.hide(PacienteDetalheFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, fragment);

                fragmentTransaction.commit();

            }
        });

        Button nutricaoBtn = sheetView.findViewById(R.id.nutricaobtn);

        nutricaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBottomSheetDialog.dismiss();
                Bundle args = new Bundle();
                args.putSerializable("idPaciente", idPaciente);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                NutricaoFragment fragment = new NutricaoFragment();
                fragment.setArguments(args);

                fragmentTransaction.hide(PacienteDetalheFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, fragment);

                fragmentTransaction.commit();

            }
        });

        mBottomSheetDialog.show();
        return false;
    }


    @Override
    public void onClick(View v) {
        Log.e("asdadsa", "asdadsad");
    }

    /**
     * Runs the patient request. Passing a Callback makes the Retrofit call asynchronous, so
     * doInBackground only builds and enqueues it, then returns null at once. Results arrive later
     * in success or failure, which Retrofit runs on the Android main thread, so they can update
     * views. onPostExecute has nothing to wait for.
     */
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

                // A response with no body counts as an error: the spinner closes and a generic
                // "Erro" toast appears.
                restInterface.paciente(params[0], params[1], params[2], new Callback<Paciente>() {
                    @Override
                    public void success(Paciente dados, Response response) {
                        if (dados != null) {
                            // loadData works on its argument rather than the field, so assigning
                            // paciente afterwards does not affect the labels.
                            loadData(dados);
                            paciente = dados;
                        } else {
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
                // This catch covers only building the adapter and enqueuing the call; exceptions
                // thrown inside the callbacks are not routed here.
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
     * Copies the patient's fields into the labels and then closes the progress dialog, even when
     * dados is null.
     */
    private void loadData(Paciente dados) {
        if (dados != null) {


            lblpaciente.setText(dados.getNome());
            lblidade.setText(dados.getIdade());
            lblSexo.setText(dados.getSexo());
            lblRH.setText((dados.getRh()));
            lblInternacao.setText(dados.getEntradaHospital());
            lblInternacaoUTI.setText(dados.getEntradaUti());
            Log.e("@@@@@",String.valueOf(dados.getDiasPreUti()));
            Log.e("@@@@@",String.valueOf(dados.getDiasUti()));
            // A null day count leaves the label with its layout text. Otherwise the value is
            // parsed as a float and printed with "%.0f", which rounds half up with no decimals,
            // e.g. 12.0 shows "12" and 2.5 shows "3".
            if(dados.getDiasPreUti()!=null){
                lblpreUTI.setText(String.format("%.0f", Float.valueOf(dados.getDiasPreUti())));
            }

            if(dados.getDiasUti()!=null) {
                lbldiasUTI.setText(String.format("%.0f", Float.valueOf(dados.getDiasUti())));
            }

            lblProcedencia.setText(dados.getProcedencia());
            lbltpinternacao.setText(dados.getTipoInternacao());
            lblapache.setText(dados.getMotivoApache());

        }

        // Kept outside the null check so the spinner closes in both cases.
        if (progress != null) {
            progress.dismiss();
        }
    }
}
