/*
 * Loads a date range of Escala records from the server into a list and runs per-row actions chosen
 * from a popup menu. onCreateView turns the mes, semana, ano and primeirodia values set beforehand
 * into a dd/MM/yyyy start and end date and starts ListaEscalasTask, whose Retrofit callback fills
 * the list through loadData. A menu choice looks up the row's Escala in escalasDados by position
 * and starts one of the aceitar, ofertar, executar or desmembrar tasks; their result dialogs
 * reload the list with the same saved range. Other choices add the Escala to the device calendar
 * after a WRITE_CALENDAR permission check, or open EscalaTrocarFragment with this fragment as its
 * target. All these requests share one progress dialog field, which the callback that ends each
 * request dismisses.
 */
package magma.expressapps.com.br.magma.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.activity.adapter.EscalaAdapter;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.DesmembramentoItem;
import magma.expressapps.com.br.magma.objetos.Escala;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Implements PopupMenu.OnMenuItemClickListener so that menu choices come back to onMenuItemClick.
 * loadData passes this instance to every EscalaAdapter it builds.
 */
public class EscalaSemanalFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * The list view from the inflated layout. loadData gives it a new adapter after each
     * successful load.
     */
    private ListView listaEscalas;
    /**
     * One progress dialog slot is shared by the first load, each menu action and onActivityResult.
     * Each new request puts a fresh dialog here, and the callbacks and loadData dismiss whichever
     * dialog the field holds when they run.
     */
    private ProgressDialog progress;
    /**
     * Raw list of Escala from the latest successful load. It is null until the first load returns,
     * and menu actions index into it by row position.
     */
    private List escalasDados;
    /**
     * Month in 1–12 form, because it is written straight into dd/MM/yyyy strings and the value 12
     * is tested as December.
     */
    private int mes;
    /**
     * Week number passed to Calendar.WEEK_OF_YEAR when the range start is resolved.
     */
    private int semana;
    private int ano;
    /**
     * The Escala waiting to be added to the calendar. It stays in a field so that
     * onRequestPermissionsResult can call addCalendar again after a grant. A denial sets it back
     * to null.
     */
    private Escala escalaCalendar;
    /**
     * Range start and end, computed once in onCreateView. Every later reload of the list reuses
     * them unchanged.
     */
    private String startDateInStr;
    private String endDateInStr;
    /**
     * When true, the range starts on the first day of mes instead of the Sunday of the given week.
     */
    private boolean primeirodia = false;

    /**
     * DesmembramentoItem entries rebuilt on each option load, in the same order as the dialog's
     * item labels. The index the dialog reports therefore picks the matching opcaoHorarioId.
     */
    private List desmembrar = new ArrayList();

    /**
     * The Android framework recreates fragments through a public no-argument constructor. The date
     * values come in through the setters instead.
     */
    public EscalaSemanalFragment() {

    }

    /**
     * The setters must run before the view is created, because onCreateView reads mes, semana, ano
     * and primeirodia only once, to fix the date range.
     */
    public void setMes(int mes) {
        this.mes = mes;
    }

    public void setSemana(int semana) {
        this.semana = semana;
    }

    public void setPrimeirodia(boolean primeirodia){
        this.primeirodia = primeirodia;
    }

    public void setAno(int ano) {
        this.ano = ano;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_escala_semanal, container, false);

        listaEscalas = view.findViewById(R.id.listaEscalas);
        // The dialog is shown before the range is computed and stays up until loadData or a
        // failure callback dismisses it.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();
        // calendar ends up holding the range start, and later the range end. calendar1 is used to
        // test where the seven-day span from the start ends.
        Calendar calendar = Calendar.getInstance();
        // clear() unsets all fields, so only the week and year set below decide the date, not the
        // current day or time.
        calendar.clear();
        calendar.set(calendar.WEEK_OF_YEAR, semana);
        // When week 1 is asked for while December is shown, the next year's week 1 is used, since
        // that week can begin in late December.
        calendar.set(calendar.YEAR, semana == 1 && mes == 12 ? ano + 1 : ano);
        // With Sunday as the first day, the week fields resolve to Sunday-to-Saturday weeks.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.clear();
        calendar1.set(calendar1.WEEK_OF_YEAR, semana);
        calendar1.set(calendar1.YEAR, ano);
        calendar1.setFirstDayOfWeek(Calendar.SUNDAY);
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        // dt is resolved here, before any day-of-week change, and the start string is taken from
        // it. The primeirodia branch may replace both.
        Date dt = calendar.getTime();
        startDateInStr = formatter.format(dt);
        // Builds the first day of mes as a string, for example mes 3 gives "01/3/" followed by the
        // year. The MM pattern also parses a single-digit month.
        if(primeirodia){
            String dtstring = "01/"+String.valueOf(mes)+"/"+String.valueOf(ano);
            DateFormat dfm = new SimpleDateFormat("dd/MM/yyyy");
            try {
                dt = dfm.parse(dtstring);
                startDateInStr = dfm.format(dt);
                // calendar is rebuilt from the parsed first-of-month date, so the end computation
                // below starts from that day.
                calendar = Calendar.getInstance();
                calendar.clear();
                calendar.setTime(dt);
                calendar1.setTime(dt);
            } catch (ParseException e) {
                // If parsing fails, the week-based start from dt is kept.
                e.printStackTrace();
            }
        }else {
            // Moves calendar to the Sunday of the week. calendar1 is still set from dt, the date
            // resolved before this change.
            calendar.set(calendar.DAY_OF_WEEK, calendar.SUNDAY);
            DateFormat dfm = new SimpleDateFormat("dd/MM/yyyy");
            Log.e("$$$$$", dfm.format(calendar.getTime()));
            calendar1.setTime(dt);
        }
        // calendar1 becomes dt plus six days, the last day of a seven-day span. Whether its month
        // matches calendar's month decides whether the range must be cut at the month's end.
        calendar1.setTime(dt);
        calendar1.add(calendar.DAY_OF_MONTH, 6);
        // The week ends inside the month, or is cut at the month's last day
        if(calendar.getTime().getMonth()== calendar1.getTime().getMonth()) {
            if(!primeirodia) {
                // Sunday start plus six days gives the Saturday of the same week.
                calendar.add(calendar.DAY_OF_MONTH, 6);
            }else{
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so adding 7 - day reaches
                // the first Saturday. A first of the month on a Wednesday (4) adds 3 and ends on
                // the 4th, and a Saturday first adds 0, giving a one-day range. With primeirodia,
                // calendar1 is always the 7th, so this branch is always taken.
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                int add = 7 - day;
                calendar.add(calendar.DAY_OF_MONTH, add);
            }
        }else{
            // The end is cut to the last day of the start's month. For example, a week that starts
            // on the 28th of a 30-day month has its span end in the next month, so the end becomes
            // the 30th. The string uses the mes and ano fields, not calendar's own month.
            int ndays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            String dtstring = String.valueOf(ndays)+"/"+String.valueOf(mes)+"/"+String.valueOf(ano);
            DateFormat dfm = new SimpleDateFormat("dd/MM/yyyy");
            try {
                dt = dfm.parse(dtstring);
                calendar = Calendar.getInstance();
                calendar.clear();
                calendar.setTime(dt);
            } catch (ParseException e) {
                // If parsing fails, calendar still holds the start date, so the end string equals
                // the start string.
                e.printStackTrace();
            }
        }
        Date enddate = calendar.getTime();
        endDateInStr = formatter.format(enddate);

        Log.e("$$$Inicio", startDateInStr);
        Log.e("$$$Fim", endDateInStr);

        ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of queuing on
        // the default serial executor. The arguments go in as user, user id, start, end, and
        // ListaEscalasTask reorders them for the request.
        listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);

        return view;
    }

    /**
     * A null list leaves the current adapter in place, but the progress dialog is still dismissed.
     * Each non-null list gets a new EscalaAdapter that holds this fragment.
     */
    private void loadData(List<Escala> lista) {
        if (lista != null) {

            EscalaAdapter adapter = new EscalaAdapter(getActivity(), lista, this);
            listaEscalas.setAdapter(adapter);
        }
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Uses the activity's application context, so getActivity() must be non-null, which holds only
     * while the fragment is attached.
     */
    private void showMessage(String message) {
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Log.e("$$$$$", (String) item.getActionView().getTag());
        // The menu item's action view tag must hold the row position as a decimal string.
        // Integer.valueOf throws NumberFormatException for anything else. The position indexes
        // escalasDados, which must already be loaded.
        Integer pos = Integer.valueOf((String) item.getActionView().getTag());
        switch (item.getItemId()) {
            // aceitar, ofertar and executar follow one pattern: a new progress dialog, then a task
            // given user id, the Escala id and user name in that order, the order each task relies
            // on when it builds its request.
            case R.id.aceitarmenu:
                progress = new ProgressDialog(getActivity());
                progress.setMessage("Acessando servidores");
                progress.setIndeterminate(true);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setProgress(0);
                progress.show();
                new AceitarEscalaTask().execute(Acesso.getIdUser(getActivity()), ((Escala) escalasDados.get(pos)).getId(), Acesso.getUser(getActivity()));
                return true;
            case R.id.ofertarmenu:
                progress = new ProgressDialog(getActivity());
                progress.setMessage("Acessando servidores");
                progress.setIndeterminate(true);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setProgress(0);
                progress.show();
                new OfertarEscalaTask().execute(Acesso.getIdUser(getActivity()), ((Escala) escalasDados.get(pos)).getId(), Acesso.getUser(getActivity()));
                return true;
            case R.id.executarmenu:
                progress = new ProgressDialog(getActivity());
                progress.setMessage("Acessando servidores");
                progress.setIndeterminate(true);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setProgress(0);
                progress.show();
                new ExecutarEscalaTask().execute(Acesso.getIdUser(getActivity()), ((Escala) escalasDados.get(pos)).getId(), Acesso.getUser(getActivity()));
                return true;
            // Consumes the click without doing anything.
            case R.id.cancelarmenu:
                return true;
            // Only the options for desmembrar are loaded here. The request itself is sent after
            // the user picks an option in CarregaDesmembrarTask's dialog.
            case R.id.desmembrarmenu:
                progress = new ProgressDialog(getActivity());
                progress.setMessage("Acessando servidores");
                progress.setIndeterminate(true);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setProgress(0);
                progress.show();
                new CarregaDesmembrarTask().execute(Acesso.getIdUser(getActivity()), ((Escala) escalasDados.get(pos)).getId(), Acesso.getUser(getActivity()));
                return true;
            case R.id.calendariomenu:
                // Stored in a field before addCalendar runs, so a permission round trip can retry
                // with the same Escala.
                escalaCalendar = (Escala) escalasDados.get(pos);
                addCalendar();
                return true;
            case R.id.trocarmenu:
                // EscalaTrocarFragment gets the Escala id under "idEscala" and this fragment as
                // target with request code 888. It replaces the storefront_map container, and the
                // back stack entry returns here on back.
                Bundle args = new Bundle();
                args.putSerializable("idEscala", ((Escala) escalasDados.get(pos)).getId());
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                EscalaTrocarFragment trocarFragment = new EscalaTrocarFragment();
                trocarFragment.setTargetFragment(this, 888);
                trocarFragment.setArguments(args);
                fragmentTransaction.replace(R.id.storefront_map, trocarFragment);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.commit();
                return true;
            default:
                return false;
        }
    }

    /**
     * Does nothing when checkPermissions returns false. After a grant, onRequestPermissionsResult
     * calls it again using escalaCalendar.
     */
    private void addCalendar() {
        Escala escala = escalaCalendar;
        try {
            if (checkPermissions()) {
                // Hour and minute are separated by a dash, so getHoraPlantao must give text like
                // "07-30". Combined with the date, that yields a 07:30 start.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH-mm");
                Date dtinicio = sdf.parse(escala.getDataPlantao() + " " + escala.getHoraPlantao());
                // The same text is parsed again as the base for the end. Adding one hour gives the
                // event length, for example 07:30 to 08:30.
                Date dtfim = sdf.parse(escala.getDataPlantao() + " " + escala.getHoraPlantao());

                Calendar c = Calendar.getInstance();
                c.setTime(dtfim);
                c.add(Calendar.HOUR, 1);
                Date dt = c.getTime();

                // CalendarContract exists from API 14. Older releases get the generic event edit
                // intent below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Inserts a busy event whose title and location both come from getHospital,
                    // with the fixed description "Escala".
                    Intent intent = new Intent(Intent.ACTION_INSERT)
                            .setData(CalendarContract.Events.CONTENT_URI)
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dtinicio.getTime())
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, dt.getTime())
                            .putExtra(CalendarContract.Events.TITLE, escala.getHospital())
                            .putExtra(CalendarContract.Events.DESCRIPTION, "Escala")
                            .putExtra(CalendarContract.Events.EVENT_LOCATION, escala.getHospital())
                            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
                    startActivity(intent);
                } else {
                    // Uses raw extra keys and the event item MIME type. The end is begin plus 60 *
                    // 60 * 1000 = 3,600,000 ms, the same one hour.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("beginTime", dtinicio.getTime());
                    intent.putExtra("allDay", false);
                    intent.putExtra("endTime", dtinicio.getTime() + 60 * 60 * 1000);
                    intent.putExtra("title", escala.getHospital());
                    startActivity(intent);
                }
            }
        }catch (Exception e){
            // Any exception, such as a parse failure on the date or hour text, or no activity to
            // handle the intent, is shown as a dialog. Its OK button reloads the list.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(e.getLocalizedMessage())
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
                            listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);
                        }
                    });
            builder.create();
            builder.show();

        }
    }

    /**
     * Returns true only when WRITE_CALENDAR is already granted. A request is made only when no
     * rationale is called for. When a rationale is called for, nothing is requested, false is
     * returned and the menu choice has no visible effect. Request code 109 is the one
     * onRequestPermissionsResult handles.
     */
    private boolean checkPermissions() {
        boolean is = false;
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_CALENDAR)) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        109);
            }
        } else {
            is = true;
        }
        return is;
    }


    /**
     * doInBackground only starts an asynchronous Retrofit call, because the interface method takes
     * a Callback. All result handling happens in that callback, and the task itself returns null.
     */
    private class OfertarEscalaTask extends AsyncTask<String, Void, String> {

        private String erro;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                String urlservidor = Constants.SERVER;
                // A new RestAdapter and interface proxy are built for every request, pointed at
                // Constants.SERVER.
                RestAdapter adapter = new RestAdapter.Builder().setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);
                // Arguments are user id, Escala id, then the user name twice.
                restInterface.ofertarEscala(params[0], params[1], params[2], params[2], new Callback<Map>() {
                    @Override
                    public void success(Map result, Response response) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (result != null) {
                            // Response shapes: an "escala" map holding an "error" map with
                            // "errorCode" shows the server's message. An "escala" map without
                            // "error", or no "escala" key at all, counts as success. A null result
                            // gives an "Erro" toast. An "error" map without "errorCode" shows
                            // nothing and no reload follows.
                            if (result.containsKey("escala")) {
                                Map ret = (Map) result.get("escala");
                                if (ret.containsKey("error")) {
                                    Map erro = (Map) ret.get("error");
                                    if (erro.containsKey("errorCode")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage((String) erro.get("message"))
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Confirming reloads the list with the saved range,
                                                        // so it reflects the server's new state.
                                                        ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
                                                        listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);
                                                    }
                                                });
                                        builder.create();
                                        builder.show();
                                    }
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("Dados enviados com sucesso!")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
                                                    listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);
                                                }
                                            });
                                    builder.create();
                                    builder.show();
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("Dados enviados com sucesso!")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
                                                listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);
                                            }
                                        });
                                builder.create();
                                builder.show();
                            }
                        } else {
                            Util.showToast("Erro", getActivity());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // Transport or HTTP failures show Retrofit's error message as a toast.
                        Util.showToast(error.getMessage(), getActivity());
                    }
                });
            } catch (Exception ex) {
                // Catches exceptions thrown while the request is being built or sent.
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
     * Handles responses the same way as OfertarEscalaTask. Only its failure path differs.
     */
    private class ExecutarEscalaTask extends AsyncTask<String, Void, String> {

        private String erro;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                String urlservidor = Constants.SERVER;
                // Each request uses its own new adapter and proxy for Constants.SERVER.
                RestAdapter adapter = new RestAdapter.Builder().setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);
                // Arguments are user id, Escala id, then the user name twice.
                restInterface.executarEscala(params[0], params[1], params[2], params[2], new Callback<Map>() {
                    @Override
                    public void success(Map result, Response response) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (result != null) {

                            // Same response shapes as OfertarEscalaTask: an error under "escala"
                            // with "errorCode" shows the message, any other non-null result shows
                            // the success dialog.
                            if (result.containsKey("escala")) {
                                Map ret = (Map) result.get("escala");
                                if (ret.containsKey("error")) {
                                    Map erro = (Map) ret.get("error");
                                    if (erro.containsKey("errorCode")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage((String) erro.get("message"))
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
                                                        listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);
                                                    }
                                                });
                                        builder.create();
                                        builder.show();
                                    }
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("Dados enviados com sucesso!")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
                                                    listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);
                                                }
                                            });
                                    builder.create();
                                    builder.show();
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("Dados enviados com sucesso!")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
                                                listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);
                                            }
                                        });
                                builder.create();
                                builder.show();
                            }
                        } else {
                            Util.showToast("Erro", getActivity());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // With an HTTP response, the raw body bytes are read as text. Without one,
                        // as with a network error, the text is empty.
                        String erro = error.getResponse() != null
                                ? new String(((TypedByteArray) error.getResponse().getBody()).getBytes()) : "";
                        // When the body contains this exact server message, the toast shows that
                        // text. Otherwise it shows Retrofit's own message.
                        if (erro.contains("Não é permitido executar uma escala antes de seu início")) {
                            Util.showToast("Não é permitido executar uma escala antes de seu início", getActivity());
                        } else {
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
     * Sends the aceitar request. Unlike the ofertar and executar tasks, it checks for an error in
     * one combined condition.
     */
    private class AceitarEscalaTask extends AsyncTask<String, Void, String> {

        private String erro;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                String urlservidor = Constants.SERVER;
                RestAdapter adapter = new RestAdapter.Builder().setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);
                // Arguments are user id, Escala id, then the user name twice.
                restInterface.aceitarEscala(params[0], params[1], params[2], params[2], new Callback<Map>() {
                    @Override
                    public void success(Map result, Response response) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (result != null) {
                            // Only an "escala" map that holds an "error" map counts as an error.
                            // Every other non-null result, including one without "escala", shows
                            // the success dialog.
                            if (result.containsKey("escala") && ((Map) result.get("escala")).containsKey("error")) {
                                Map ret = (Map) result.get("escala");
                                Map erro = (Map) ret.get("error");
                                if (erro.containsKey("errorCode")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage((String) erro.get("message"))
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
                                                    listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);
                                                }
                                            });
                                    builder.create();
                                    builder.show();

                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder
                                        .setMessage("Dados enviados com sucesso!")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
                                                listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);
                                            }
                                        });
                                builder.create();
                                builder.show();
                            }
                        } else {
                            Util.showToast("Erro", getActivity());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // Transport or HTTP failures show Retrofit's message as a toast.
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
     * params is final so the option dialog's listener can pass the same user id, Escala id and
     * user name on to DesmembrarEscalaTask.
     */
    private class CarregaDesmembrarTask extends AsyncTask<String, Void, String> {

        private String erro;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {
            try {

                String urlservidor = Constants.SERVER;
                RestAdapter adapter = new RestAdapter.Builder().setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);
                // This call takes three arguments: user id, Escala id and user name.
                restInterface.carregarDesmembrar(params[0], params[1], params[2], new Callback<Map>() {
                    @Override
                    public void success(Map result, Response response) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (result != null) {
                            // An "opcoes" list becomes a choice dialog. A non-list "opcoes" value
                            // sends the code to the top-level "error" map. A result without
                            // "opcoes" shows the success dialog.
                            if (result.containsKey("opcoes")) {
                                if(result.get("opcoes") instanceof List){
                                    List retEscalas = (List) result.get("opcoes");
                                    final CharSequence[] items = new CharSequence[retEscalas.size()];
                                    int count = 0;
                                    // Clearing before refilling keeps desmembrar's indices aligned
                                    // with the items array built in the same loop.
                                    desmembrar.clear();
                                    for (Object ol : retEscalas) {
                                        Map itemEsc = (Map) ol;
                                        // Retrofit's default Gson converter turns JSON numbers
                                        // inside a raw Map into Double, so the id is cast to
                                        // Double first. String.valueOf then gives text such as
                                        // "12.0" for 12.
                                        desmembrar.add(new DesmembramentoItem(String.valueOf((Double) itemEsc.get("opcaoHorarioId")), (String) itemEsc.get("opcaoHorario")));
                                        items[count] = (String) itemEsc.get("opcaoHorario");
                                        count++;
                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder
                                            .setTitle("Selecione")
                                            .setItems(items, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The fourth argument is the chosen option's id,
                                                    // after the original three parameters.
                                                    new DesmembrarEscalaTask().execute(params[0], params[1], params[2], ((DesmembramentoItem) desmembrar.get(which)).getOpcaoHorarioId());
                                                }
                                            });
                                    builder.create();
                                    builder.show();
                                }else{
                                    Map erro = (Map) result.get("error");
                                    // Only an error map with "errorCode" produces a dialog. Its OK
                                    // button reloads the list.
                                    if (erro.containsKey("errorCode")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage((String) erro.get("message"))
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
                                                        listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);
                                                    }
                                                });
                                        builder.create();
                                        builder.show();
                                    }
                                }

                            } else {

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder
                                        .setMessage("Dados enviados com sucesso!")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
                                                listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);
                                            }
                                        });
                                builder.create();
                                builder.show();

                            }
                        } else {
                            Util.showToast("Erro", getActivity());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // Transport or HTTP failures show Retrofit's message as a toast.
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
     * Sends the chosen desmembrar option. It is started from the option dialog, and the progress
     * dialog from the option load is what it dismisses.
     */
    private class DesmembrarEscalaTask extends AsyncTask<String, Void, String> {

        private String erro;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                String urlservidor = Constants.SERVER;
                RestAdapter adapter = new RestAdapter.Builder().setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);
                // Argument order differs from the task's params: user id, Escala id, option id
                // (params[3]), then the user name twice.
                restInterface.desmembrarEscala(params[0], params[1], params[3], params[2], params[2], new Callback<Map>() {
                    @Override
                    public void success(Map result, Response response) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (result != null) {
                            // Errors come under a "lista" map here. Any other non-null result
                            // shows the success dialog.
                            if (result.containsKey("lista") && ((Map) result.get("lista")).containsKey("error")) {
                                Map erro = (Map) ((Map) result.get("lista")).get("error");
                                if (erro.containsKey("errorCode")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage((String) erro.get("message"))
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
                                                    listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);
                                                }
                                            });
                                    builder.create();
                                    builder.show();

                                }
                            } else {

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder
                                        .setMessage("Dados enviados com sucesso!")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
                                                listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);
                                            }
                                        });
                                builder.create();
                                builder.show();

                            }
                        } else {
                            Util.showToast("Erro", getActivity());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // Transport or HTTP failures show Retrofit's message as a toast.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are ignored. Any result shows a new progress dialog and
        // reloads the list with the saved range, including results meant for the target request
        // code 888 set in onMenuItemClick.
        super.onActivityResult(requestCode, resultCode, data);
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Acessando servidores");
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.show();
        ListaEscalasTask listaEscalasTask = new ListaEscalasTask();
        listaEscalasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Acesso.getUser(getActivity()), Acesso.getIdUser(getActivity()), startDateInStr, endDateInStr);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 109, the one used by checkPermissions, is handled. Any other code is
        // ignored.
        switch (requestCode) {
            case 109: {
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Retries with the Escala saved in escalaCalendar. The permission is now
                    // granted, so addCalendar proceeds past checkPermissions.
                    addCalendar();
                } else {
                    escalaCalendar = null;
                }
                return;
            }
        }
    }

    /**
     * Fetches the Escala list for the range. It is started from onCreateView, onActivityResult and
     * every result dialog's OK button, always with user name, user id, start, end.
     */
    private class ListaEscalasTask extends AsyncTask<String, Void, Void> {

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        try {

            String urlservidor = Constants.SERVER;
            RestAdapter adapter = new RestAdapter.Builder().setEndpoint(urlservidor).build();
            AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);

            // params[1] (user id) goes first and params[0] (user name) second, followed by the
            // start and end strings.
            restInterface.recuperaEscalas(params[1], params[0], params[2], params[3], new Callback<Map<String, List<Escala>>>() {
                @Override
                public void success(Map<String, List<Escala>> result, Response response) {
                    // The callback's Map<String, List<Escala>> type makes Retrofit convert the
                    // "escala" array into Escala objects. A null result or a missing key dismisses
                    // the dialog and shows "Erro".
                    if (result != null && result.get("escala") != null) {
                        // loadData sets the adapter and dismisses the dialog. The same list is
                        // then kept in escalasDados for position lookups by menu actions.
                        loadData(result.get("escala"));
                        escalasDados = result.get("escala");
                    }else {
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
            // Exceptions raised while starting the request show their message and dismiss the
            // current progress dialog.
            showMessage(ex.getMessage());
            ex.printStackTrace();
            progress.dismiss();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void ret) {

        super.onPostExecute(ret);
    }
}

}
