/*
 * Lists a doctor's payments for one year, starting with the current year and switching when a year
 * is picked in a bottom sheet. Each load shows a spinner dialog kept in the progress field, then
 * runs CarregarPagamentosTask, which requests that year's payments through Retrofit. The success
 * callback hands the list to loadData, which installs a new PagamentosAdapter and dismisses the
 * spinner; refusals and empty replies dismiss it and show a toast instead. PagamentosAdapter turns
 * each payment map into a row with source, month, hours, formatted value and a billed-or-forecast
 * tag.
 */
package magma.expressapps.com.br.magma.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PagamentosFragment extends Fragment {

    /**
     * Gets a new adapter on every successful load.
     */
    private ListView listaPagamentos;
    /**
     * Shared by every load: each load replaces it with a new dialog, and whichever callback
     * finishes dismisses the dialog stored here at that moment.
     */
    private ProgressDialog progress;
    /**
     * Shows the year whose payments are listed; only the sheet buttons write to it.
     */
    private TextView anolbl;

    public PagamentosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pagmanetos, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();
        toolbar.setTitleTextColor(Color.WHITE);
        // Back arrow: pops the fragment back stack when it has entries and otherwise falls back to
        // the activity's own back handling, so it works whether or not this screen was added with
        // a back-stack entry.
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

        listaPagamentos = view.findViewById(R.id.lista);
        anolbl = view.findViewById(R.id.anolbl);

        ImageButton botaoMenubtn = view.findViewById(R.id.botaoMenubtn);
        botaoMenubtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built anew on each menu press, so its buttons and listeners are bound again
                // every time.
                final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
                View sheetView = getActivity().getLayoutInflater().inflate(R.layout.mesestabsheet, null);
                mBottomSheetDialog.setContentView(sheetView);


                Button btn2016 = sheetView.findViewById(R.id.btn2016);

                btn2016.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same spinner setup as the first load; the new dialog takes the place of
                        // the one in progress, and the request's callback dismisses it.
                        progress = new ProgressDialog(getActivity());
                        progress.setMessage("Acessando servidores");
                        progress.setIndeterminate(true);
                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progress.setProgress(0);
                        progress.show();
                        mBottomSheetDialog.dismiss();
                        anolbl.setText("2016");
                        // Arguments are the stored user id, the stored user and the year as text,
                        // which is the order doInBackground reads them in.
                        new CarregarPagamentosTask().execute(Acesso.getIdUser(getActivity()),Acesso.getUser(getActivity()),"2016");
                    }
                });

                Button btn2017 = sheetView.findViewById(R.id.btn2017);
                btn2017.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progress = new ProgressDialog(getActivity());
                        progress.setMessage("Acessando servidores");
                        progress.setIndeterminate(true);
                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progress.setProgress(0);
                        progress.show();

                        new CarregarPagamentosTask().execute(Acesso.getIdUser(getActivity()),Acesso.getUser(getActivity()),"2017");
                        anolbl.setText("2017");
                        mBottomSheetDialog.dismiss();
                    }
                });

                Button btn2018 = sheetView.findViewById(R.id.btn2018);
                btn2018.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progress = new ProgressDialog(getActivity());
                        progress.setMessage("Acessando servidores");
                        progress.setIndeterminate(true);
                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progress.setProgress(0);
                        progress.show();
                        new CarregarPagamentosTask().execute(Acesso.getIdUser(getActivity()),Acesso.getUser(getActivity()),"2018");
                        anolbl.setText("2018");
                        mBottomSheetDialog.dismiss();
                    }
                });

                mBottomSheetDialog.show();

            }
        });

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();

        // The default year is the device's current calendar year, for example "2018" for any date
        // in 2018.
        String ano = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        // Started from onCreateView, so the current year loads again every time the view is
        // rebuilt, such as on return from the back stack.
        new CarregarPagamentosTask().execute(Acesso.getIdUser(getActivity()),Acesso.getUser(getActivity()),ano);

        return view;
    }



    /**
     * Called from the request's success callback. A null list, as when the reply has no
     * "pagamentos" key, leaves the previous adapter in place but still dismisses the spinner.
     */
    private void loadData(List<Map<String, String>> lista){

        if(lista != null) {
            PagamentosAdapter adapter = new PagamentosAdapter(getActivity(), lista);
            listaPagamentos.setAdapter(adapter);
        }

        if(progress != null){
            progress.dismiss();
        }
    }



    /**
     * Adapter over the raw payment maps, which hold string values under the keys tipo,
     * horasPlantao, empresaPagadora, periodo and valorPagamento.
     */
    public class PagamentosAdapter extends BaseAdapter {

        private final List lista;
        private final Context context;

        public PagamentosAdapter(Context context, List<Map<String, String>> lista){
            this.lista = lista;
            this.context = context;
        }

        @Override
        public int getCount() {
            int count = 0;
            if(lista != null ) {
                Log.e("&&&&&posição",String.valueOf(lista.size()));
                count = lista.size() ;
            }
            return count;
        }

        @Override
        public Map<String, String> getItem(int position) {
            // The same array-copy lookup as the notices adapter; an empty or null list gives null.
            return  (( lista != null ) && (lista.size() != 0)) ? (Map<String, String>) lista.toArray()[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; every label below is set on all branches,
            // so no text from the row's previous payment survives.
            View result = convertView;
            if(convertView == null) {
                result = LayoutInflater.from(parent.getContext()).inflate(R.layout.pagamentocelula, parent, false);
            }

            Map<String, String> item = getItem(position);



            TextView plantoeslbl = result.findViewById(R.id.plantoeslbl);
            TextView fontelbl = result.findViewById(R.id.fontelbl);
            TextView meslbl = result.findViewById(R.id.meslbl);
            TextView valorlbl = result.findViewById(R.id.valorlbl);
            ImageView tipoImage = result.findViewById(R.id.tipoImage);
            TextView tipolbl = result.findViewById(R.id.tipolbl);

            // A tipo of "1", or no tipo at all, is shown as a forecast; any other value, such as
            // "2", counts as billed.
            if((item.get("tipo") != null) && (!item.get("tipo").equals("1"))){
                tipoImage.setImageResource(R.drawable.faturado);
                tipolbl.setText("Faturado");
            } else{
                tipoImage.setImageResource(R.drawable.planejado);
                tipolbl.setText("Previsão");
            }

            // For example, horasPlantao "48" gives "Horas de Plantões 48".
            plantoeslbl.setText("Horas de Plantões "+ item.get("horasPlantao"));


            fontelbl.setText(item.get("empresaPagadora"));
            // periodo packs year and month as yyyyMM: "201803" parses to March 2018, which is then
            // shown as the abbreviated month name in the device's default locale.
            DateFormat df = new SimpleDateFormat("yyyyMM");
            try {
                Date resultdt = df.parse(item.get("periodo"));
                DateFormat df2 = new SimpleDateFormat("MMM");
                meslbl.setText(df2.format(resultdt));
            } catch (Exception ex) {
                meslbl.setText("");
            }
            if(item.get("valorPagamento") != null) {
                // Brazilian grouping and decimal marks with exactly two decimals: "5760.5" becomes
                // "5.760,50" and "6900" becomes "6.900,00".
                Locale ptBR = new Locale("pt", "BR");
                NumberFormat numberFormat = NumberFormat.getNumberInstance(ptBR);
                numberFormat.setMinimumFractionDigits(2);
                numberFormat.setMaximumFractionDigits(2);
                String resultFmt = numberFormat.format(Double.parseDouble(item.get("valorPagamento")));
                valorlbl.setText(resultFmt);
             } else {
                valorlbl.setText("");
            }
            return  result;
        }
    }

    /**
     * Fires the payments request. doInBackground only builds the Retrofit client and queues the
     * call with a callback; the data arrives through that callback, not through the task's return
     * value, which is always null.
     */
    private class CarregarPagamentosTask extends AsyncTask<String, Void, String> {
        private String erro;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {

            try {
                String urlservidor = Constants.SERVER;

                // A new client is built for each load, pointed at Constants.SERVER.
                RestAdapter adapter = new RestAdapter.Builder()
                        .setEndpoint(urlservidor)
                        .build();

                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);

                // Parameters go out as user id, year, then user, a reordering of the execute
                // call's id, user, year.
                restInterface.pagamentos(params[0], params[2],params[1], new Callback<Map<String,List<Map<String, String>>>>() {
                    @Override
                    public void success(Map<String, List<Map<String, String>>> o, Response response) {
                        // A non-empty reply passes its "pagamentos" entry to loadData; a null or
                        // empty reply dismisses the spinner and shows "Erro".
                        if ((o != null) && (o.size() != 0)) {
                            loadData(o.get("pagamentos"));
                        }  else{
                            if (progress != null) progress.dismiss();
                            Util.showToast("Erro", getActivity());
                        }

                    }
                    @Override
                    public void failure(RetrofitError error) {
                        // Dismissing here means a refused call, such as one made with an unknown
                        // token, leaves no spinner up; the toast shows Retrofit's error message.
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

        /**
         * Does nothing with the result, because the callback has already updated the list.
         */
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);

        }
    }
}
