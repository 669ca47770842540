/*
 * Collects seven score components for a patient through picker dialogs and posts them to the
 * server. Each image button opens a list dialog backed by a string-array resource; the chosen text
 * goes into a matching EditText and the row index, shifted by a per-component offset, into an int
 * field. Any toolbar menu item runs validarSofa, which requires all seven EditTexts to be filled,
 * then shows a spinner and starts GravarSofaTask. That task builds a request map from the index
 * fields and the patient id, and its Retrofit callback closes the spinner, then shows the server's
 * error message or a success dialog that navigates back.
 */
package magma.expressapps.com.br.magma.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers itself as the toolbar's menu listener so onMenuItemClick receives taps from the
 * sofamenu items.
 */
public class SofaFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Display fields for the chosen ranges; validarSofa checks only their text, and GravarSofaTask
     * compares creatinatxt and diureseTxt with the label "Não Informados".
     */
    private EditText pa2txt;
    private EditText plaquetxt;
    private EditText bilitxt;
    private EditText pamtxt;
    private EditText grasgrowTxt;
    private EditText creatinatxt;
    private EditText diureseTxt;
    /**
     * Indices sent as scores. Each stays 0 until its picker is used, then holds the dialog row
     * plus that component's offset: paindice +0, plaquetoindice +5, bilirrubinaindice +10,
     * pamindice +15, glasindice +20, creatinaindice +25, diureseindice +30. The ranges stay
     * disjoint only while each list has at most five rows.
     */
    private int paindice;
    private int plaquetoindice;
    private int pamindice;
    private int glasindice;
    private int creatinaindice;
    private int diureseindice;
    /**
     * Filled by CarregarSofaTask's success callback with the map the server returns.
     */
    private Map sofa;
    /**
     * Created anew for each submission in onMenuItemClick; the GravarSofaTask callbacks dismiss
     * it.
     */
    private ProgressDialog progress;

    private String idPaciente;
    private int bilirrubinaindice;
    /**
     * Flat array of range labels with an empty first entry, grouped in the same component order as
     * the pickers below.
     */
    private String itens[] = {
            "", "\u2265 400", "< 400", "< 300", "< 200 em suporte respirat\u00f3rio",
            "< 100 em suporte respirat\u00f3rio", "\u2265 150", "< 150", "< 100", "< 50", "< 20", "< 1,2", "1,2 -1,9",
            "2,0 \u2013 5,9", "6,0 \u2013 11,9", "12", "PAM \u2265 70", "PAM < 70", "Com Dopa < 5 ou Dobuta (sem dosagem especificada)",
            "Dopa  5,1  \u2013  15, ou Adrenal \u2264 0,1; ou Nora \u2264 0,1", "Dopa > 15, ou Adrenal > 0,1; ou Nora > 0,1",
            "15", "13 \u2013 14", "10 \u2013 12", "6 \u2013 9", "< 6", "< 1,2", "1,2 \u2013 1,9", "2,0 \u2013 3,4",
            "3,5 \u2013 4,9", ">5,0", "< 500", "< 200"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sofa, container, false);


        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Inflating sofamenu supplies the items whose taps trigger submission through the listener
        // set below.
        toolbar.inflateMenu(R.menu.sofamenu);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.showOverflowMenu();
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setOnMenuItemClickListener(this);
        // The back arrow pops this fragment when the back stack has entries, otherwise it
        // delegates to the activity's back handling.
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


        pa2txt = view.findViewById(R.id.pa2txt);
        plaquetxt = view.findViewById(R.id.plaquetxt);
        bilitxt = view.findViewById(R.id.bilitxt);
        pamtxt = view.findViewById(R.id.pamtxt);
        grasgrowTxt = view.findViewById(R.id.grasgrowTxt);
        creatinatxt = view.findViewById(R.id.creatinatxt);
        diureseTxt = view.findViewById(R.id.diureseTxt);

        TextView plaquelbl = view.findViewById(R.id.plaquelbl);
        // Html.fromHtml renders the superscript 3 in the platelet unit label.
        plaquelbl.setText(Html.fromHtml("Plaquetas (x10<sup><small>3</small></sup>/L)"));

        ImageButton pabtn = view.findViewById(R.id.pabtn);
        pabtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // which is the 0-based row; paindice stores it unshifted, so the third row gives
                // 2.
                builder.setTitle("Selecione").setItems(R.array.pavalues, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        paindice = which;
                        // Reloads the same array to copy the visible label into pa2txt, which is
                        // the text validarSofa checks.
                        String valores[] = getResources().getStringArray(R.array.pavalues);
                        pa2txt.setText(valores[which]);
                    }
                });
                builder.create();
                builder.show();

            }
        });

        ImageButton plaquetotn = view.findViewById(R.id.plaquetotn);
        plaquetotn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Selecione").setItems(R.array.plaquetavalues, new DialogInterface.OnClickListener() {
                    // Stores the row plus 5, e.g. the first platelet row (which 0) becomes 5.
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        plaquetoindice = which + 5;
                        String valores[] = getResources().getStringArray(R.array.plaquetavalues);
                        plaquetxt.setText(valores[which]);
                    }
                });
                builder.create();
                builder.show();

            }
        });

        ImageButton bilrrubibtn = view.findViewById(R.id.bilrrubibtn);
        bilrrubibtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Selecione").setItems(R.array.bilivalues, new DialogInterface.OnClickListener() {
                    // Stores the row plus 10, e.g. the second row (which 1) becomes 11.
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        bilirrubinaindice = which + 10;
                        String valores[] = getResources().getStringArray(R.array.bilivalues);
                        bilitxt.setText(valores[which]);
                    }
                });
                builder.create();
                builder.show();

            }
        });

        ImageButton pambtn = view.findViewById(R.id.pambtn);
        pambtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Selecione").setItems(R.array.pamvalues, new DialogInterface.OnClickListener() {
                    // Stores the row plus 15, e.g. the third row (which 2) becomes 17.
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        pamindice = which + 15;
                        String valores[] = getResources().getStringArray(R.array.pamvalues);
                        pamtxt.setText(valores[which]);
                    }
                });
                builder.create();
                builder.show();

            }
        });

        ImageButton glasbtn = view.findViewById(R.id.glasbtn);
        glasbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Selecione").setItems(R.array.glasvalues, new DialogInterface.OnClickListener() {
                    // Stores the row plus 20, e.g. the fifth row (which 4) becomes 24.
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        glasindice = which + 20;
                        String valores[] = getResources().getStringArray(R.array.glasvalues);
                        grasgrowTxt.setText(valores[which]);
                    }
                });
                builder.create();
                builder.show();

            }
        });

        ImageButton creatinabtn = view.findViewById(R.id.creatinabtn);
        creatinabtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Selecione").setItems(R.array.creatinavalues, new DialogInterface.OnClickListener() {
                    // Stores the row plus 25; if the copied label is "Não Informados",
                    // GravarSofaTask sends an empty score instead of this index.
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        creatinaindice = which + 25;
                        String valores[] = getResources().getStringArray(R.array.creatinavalues);
                        creatinatxt.setText(valores[which]);
                    }
                });
                builder.create();
                builder.show();

            }
        });

        ImageButton diuresebtn = view.findViewById(R.id.diuresebtn);
        diuresebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Selecione").setItems(R.array.diuresevalues, new DialogInterface.OnClickListener() {
                    // Stores the row plus 30; the same "Não Informados" rule applies to diureseTxt
                    // when the request map is built.
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        diureseindice = which + 30;
                        String valores[] = getResources().getStringArray(R.array.diuresevalues);
                        diureseTxt.setText(valores[which]);
                    }
                });
                builder.create();
                builder.show();

            }
        });

        // Requires an arguments Bundle with a String under "idPaciente"; GravarSofaTask uses this
        // id both in the request map and as a call argument.
        idPaciente = (String)getArguments().getSerializable("idPaciente");

        return view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Submission starts only after validation passes; the clicked item's id is not checked, so
        // any menu item submits. Returning false reports the click as not consumed.
        if (validarSofa()) {
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Acessando servidores");
            progress.setIndeterminate(true);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setProgress(0);
            progress.show();
            new GravarSofaTask().execute();
        }

        return false;
    }

    /**
     * Checks all seven fields without stopping at the first empty one, so a single toast covers
     * any number of gaps; returns true only when every field has text.
     */
    public boolean validarSofa() {
        boolean ret = true;
        if (pa2txt.getText().toString().equals("")) {
            ret = false;
        }

        if (plaquetxt.getText().toString().equals("")) {
            ret = false;
        }

        if (bilitxt.getText().toString().equals("")) {
            ret = false;
        }

        if (pamtxt.getText().toString().equals("")) {
            ret = false;
        }

        if (grasgrowTxt.getText().toString().equals("")) {
            ret = false;
        }


        if (creatinatxt.getText().toString().equals("")) {
            ret = false;
        }

        if (diureseTxt.getText().toString().equals("")) {
            ret = false;
        }

        if (!ret) {
           Util.showToast("Favor, preencher todos campos!", getActivity());
        }

        return ret;
    }

    /**
     * Fetches a string map for params[0] and params[1], with the user token as the first argument,
     * and stores it in sofa on success; unlike GravarSofaTask it does not touch the spinner.
     */
    private class CarregarSofaTask extends AsyncTask<String, Void, String> {

        private String erro;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String urlservidor = Constants.SERVER;

                // create RestAdapter
                RestAdapter adapter = new RestAdapter.Builder()
                        .setEndpoint(urlservidor)
                        .build();

                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);


                // The Callback form returns immediately; success or failure arrives later, after
                // doInBackground has returned null.
                restInterface.sofa(Acesso.getUser(getActivity()), params[0], params[1],
                        new Callback<Map<String, String>>() {
                            @Override
                            public void success(Map<String, String> o, Response response) {
                                if (o != null) {
                                    sofa = o;
                                } else {
                                    Util.showToast("Erro", getActivity());
                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Util.showToast(error.getMessage(), getActivity());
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
     * Posts the collected scores; doInBackground only starts the asynchronous Retrofit call, and
     * all user feedback comes from its callback.
     */
    private class GravarSofaTask extends AsyncTask<String, Void, String> {

        private String erro;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String urlservidor = Constants.SERVER;

                // create RestAdapter
                RestAdapter adapter = new RestAdapter.Builder()
                        .setEndpoint(urlservidor)
                        .build();

                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);

                // Anonymous HashMap subclass filled by an instance initializer, which reads the
                // fragment's index fields and text views at this moment, so the map reflects the
                // selections as they stood when the task ran.
                final Map<String, String> map = new HashMap<String, String>() {
                    {
                        put("pacienteId", idPaciente);
                        // Formats the collection time as ISO-8601 with milliseconds and a literal
                        // Z; setting the zone to UTC keeps the Z consistent with the time written.
                        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        sp.setTimeZone(TimeZone.getTimeZone("UTC"));
                        put("dataColeta", sp.format(new Date()));
                        put("ScorePaO2FiO2", String.valueOf(paindice));
                        put("scorePlaquetopenia", String.valueOf(plaquetoindice));
                        put("scoreBilirrubina", String.valueOf(bilirrubinaindice));
                        put("scorePam", String.valueOf(pamindice));
                        put("scoreGlasgow", String.valueOf(glasindice));

                        // When the label reads "Não Informados", scoreCreatinina is sent as an
                        // empty string; any other label sends creatinaindice, e.g. 26 for the
                        // second row.
                        if (!creatinatxt.getText().toString().equals("Não Informados")) {
                            put("scoreCreatinina", String.valueOf(creatinaindice));
                        } else {
                            put("scoreCreatinina", "");
                        }

                        // Same rule for diuresis: "Não Informados" sends an empty scoreDiurese,
                        // otherwise diureseindice, e.g. 30 for the first row.
                        if (!diureseTxt.getText().toString().equals("Não Informados")) {
                            put("scoreDiurese", String.valueOf(diureseindice));
                        } else {
                            put("scoreDiurese", "");
                        }
                        // scoreTotal is the fixed value "0"; the client does not sum the
                        // components.
                        put("scoreTotal", String.valueOf(0));
                        // The token goes in the map as well as in the call arguments below.
                        put("access_token", Acesso.getUser(getActivity()));
                    }
                };


                // Passes user id, patient id and token as call arguments along with the map; the
                // reply is read as a generic map.
                restInterface.enviarsofa(Acesso.getIdUser(getActivity()), idPaciente, Acesso.getUser(getActivity()), map,
                        new Callback<Map<String, Object>>() {
                            @Override
                            public void success(Map<String, Object> o, Response response) {
                                // Closing the spinner first means it disappears on every non-null
                                // or null success reply, including errors reported inside the
                                // body.
                                if (progress != null) {
                                    progress.dismiss();
                                }
                                if (o != null) {
                                    // A reply containing "lista" is handled as an error: the
                                    // "message" of its nested "error" map is shown when
                                    // "errorCode" is present, otherwise no dialog appears.
                                    if (o.containsKey("lista")) {
                                        Map lista = (Map) o.get("lista");
                                        Map erro = (Map)lista.get("error");
                                        if (erro.containsKey("errorCode")) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setMessage((String)erro.get("message"))
                                                    .setPositiveButton("Ok",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                }
                                                            });
                                            builder.create();
                                            builder.show();
                                        }
                                    } else {
                                        // Any non-null reply without "lista" counts as success;
                                        // pressing OK returns to the previous screen by popping
                                        // the back stack or, when it is empty, by the activity's
                                        // back action.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage("Dados enviados com sucesso!")
                                                .setPositiveButton("Ok",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                FragmentManager fm = getFragmentManager();
                                                                if (fm.getBackStackEntryCount() > 0) {
                                                                    fm.popBackStack();
                                                                } else {
                                                                    getActivity().onBackPressed();
                                                                }
                                                            }
                                                        });
                                        builder.create();
                                        builder.show();
                                    }
                                }
                                else {
                                    // A null body counts as an error and only shows a generic
                                    // toast.
                                    Util.showToast("Erro", getActivity());
                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Network or HTTP failures close the spinner and show Retrofit's
                                // error message.
                                if (progress != null) progress.dismiss();
                                Util.showToast(error.getMessage(), getActivity());
                            }
                        });
            } catch (Exception ex) {
                // Catches exceptions thrown while building the adapter, filling the map or
                // starting the call.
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
}
