/*
 * Lists a patient's procedures and lets the user switch between all of them and only the pending
 * ones. onCreateView binds views, installs the radio and item listeners, reads the patient id and
 * starts one load task. The callback passes a non-empty list to loadData, which fills two
 * in-memory lists and shows the full one. Switching the radio buttons only swaps the adapter
 * between those lists, with no new request. Tapping an item opens ProcedimentoDetalheFragment with
 * the patient and procedure ids, and this fragment is hidden behind it on the back stack.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.activity.adapter.ProcedimentoAdapter;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.Procedimento;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProcedimentoFragment extends Fragment {

    private ListView lista;
    private ProgressDialog progress;
    private String idPaciente;
    /**
     * Holds every loaded procedure. procedimentosPendentes holds the subset whose pendente value
     * is anything other than "Não" (ignoring case).
     */
    private List<Procedimento> procedimentos;
    private List<Procedimento> procedimentosPendentes;
    private RadioGroup radioGroup;
    private RadioButton rdpendentes, rdgeral;

    public ProcedimentoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Both lists are recreated each time the view is built, so loadData fills empty lists
        // rather than appending to earlier contents.
        procedimentos = new ArrayList<>();
        procedimentosPendentes = new ArrayList<>();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_procedimento, container, false);

        lista = view.findViewById(R.id.lista);
        rdgeral = view.findViewById(R.id.rdgeral);
        rdpendentes = view.findViewById(R.id.rdpendentes);
        radioGroup  = view.findViewById(R.id.rdgrupoproc);

     // Each branch shows a dialog and then calls a config method that sets the adapter and
     // dismisses the dialog right away, since the data is already in memory.
     radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId) {
             if(rdgeral.isChecked()){
                 progress = new ProgressDialog(getActivity());
                 progress.setMessage("Acessando servidores");
                 progress.setIndeterminate(true);
                 progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                 progress.setProgress(0);
                 progress.show();
                 configListaProcedimentos();
             } else if(rdpendentes.isChecked()){
                 progress = new ProgressDialog(getActivity());
                 progress.setMessage("Acessando servidores");
                 progress.setIndeterminate(true);
                 progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                 progress.setProgress(0);
                 progress.show();
                 configProcedimentosPendentes();
             }
         }
     });

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from whatever adapter is currently set, so the position refers
                // to the visible list. For example, position 0 in the pending view is the first
                // pending procedure.
                Procedimento entry = (Procedimento) parent.getAdapter().getItem(position);
                Bundle args = new Bundle();
                args.putSerializable("idPaciente",  idPaciente );
                args.putSerializable("idProcedimento", entry.getId());
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ProcedimentoDetalheFragment fragment = new ProcedimentoDetalheFragment();
                fragment.setArguments(args);
                // Hiding instead of replacing keeps this fragment and its loaded lists in place.
                // Popping the back stack shows it again without reloading.
                fragmentTransaction.hide(ProcedimentoFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                // The detail fragment is added into the R.id.storefront_map container, so the
                // activity layout must provide that id.
                fragmentTransaction.add(R.id.storefront_map, fragment);
                fragmentTransaction.commit();
            }
        });

        // idPaciente is set before the load starts. The click listener reads it only when an item
        // is tapped, which is after this line has run.
        idPaciente =  (String)  this.getArguments().getSerializable("idPaciente") ;

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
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

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();

        // The parameter order is patient id, then user, matching params[0] and params[1] in
        // doInBackground.
        new CarregarProcedimentoTask().execute(idPaciente, Acesso.getUser(getActivity()));

        return view;
    }



    /**
     * Every item goes into procedimentos. An item also goes into procedimentosPendentes when
     * getPendente is not "Não" ignoring case. For example, "Sim" lands in both lists, while "não"
     * lands only in the full list.
     */
    private void loadData(List<Procedimento> lista){

        if(lista != null) {

            for(Procedimento proc : lista){
               procedimentos.add(proc);

                if(!proc.getPendente().equalsIgnoreCase("Não")){
                    procedimentosPendentes.add(proc);
                }
            }

         }
        // The full list is shown after loading whichever radio button is checked, so the list and
        // the radio selection can differ until the user toggles.
        configListaProcedimentos();



        if(progress != null){
            progress.dismiss();
        }
    }


    /**
     * A new ProcedimentoAdapter over the full list replaces any current adapter. The dialog is
     * closed if one exists.
     */
    private void configListaProcedimentos() {
        ProcedimentoAdapter adapter = new ProcedimentoAdapter(getActivity(), procedimentos);
        lista.setAdapter(adapter);

        if(progress != null){
            progress.dismiss();
        }
    }

    /**
     * Same as configListaProcedimentos, but backed by the pending subset built in loadData.
     */
    private void configProcedimentosPendentes() {
        ProcedimentoAdapter adapter = new ProcedimentoAdapter(getActivity(), procedimentosPendentes);
        lista.setAdapter(adapter);

        if(progress != null){
            progress.dismiss();
        }
    }

    /**
     * doInBackground always returns null. The list comes back through the Retrofit callback, and
     * onPostExecute does nothing.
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

                RestAdapter adapter = new RestAdapter.Builder()
                        .setEndpoint(urlservidor)
                        .build();

                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);

                // Passing a Callback makes this call asynchronous, so doInBackground finishes
                // right after issuing it. The logged-in user id comes first, then the task params.
                restInterface.procedimento(Acesso.getIdUser(getActivity()), params[0], params[1], new Callback<List<Procedimento>>() {
                    @Override
                    public void success(List<Procedimento> o, Response response) {
                        // An empty list is handled like null: the dialog is closed and a "Erro"
                        // toast is shown, so loadData only ever receives a non-empty list.
                        if ((o != null) && (o.size() != 0)) {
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
                // This catches only exceptions thrown while building the adapter or issuing the
                // call. Request errors arrive in failure instead.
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
