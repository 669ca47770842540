/*
 * Robolectric tests run PrincipalActivity's shift screens against the harness server's "escalas"
 * records. They check the week tabs, the row text, colour and icon, the actions each state's row
 * menu offers, and the records those actions change on the server. dia builds a date in the
 * current month, and dataDe reads a shift's date from the server. semana pages to the week holding
 * a date and waits for a row matching a predicate, and menu presses an item of that row's popup.
 * Most action tests run semana, then menu, then confirm, then semana again to wait for the
 * reloaded state.
 */
package magma.expressapps.com.br.magma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import magma.expressapps.com.br.magma.activity.PrincipalActivity;
import magma.expressapps.com.br.magma.activity.adapter.EscalaAdapter;
import magma.expressapps.com.br.magma.fragment.EscalaSemanalFragment;
import magma.expressapps.com.br.magma.fragment.EscalaTrocarFragment;
import magma.expressapps.com.br.magma.fragment.EscalasFragment;
import magma.expressapps.com.br.magma.objetos.Escala;
import magma.expressapps.com.br.magma.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The week's shifts, accept / offer / execute, split, swap, calendar. */
public class EscalaTest extends AppHarness {

    /**
     * The dd/MM/yyyy pattern both builds the dates the tests compare and parses them back in
     * semana to find the week tab.
     */
    private static final SimpleDateFormat DATA = new SimpleDateFormat("dd/MM/yyyy");

    /** A day of this month; the server's clock sits at noon on the 15th. */
    private static String dia(int dia) {
        // Only the day changes; month, year and time stay at now, so dia(13) is the 13th of the
        // current month in dd/MM/yyyy.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, dia);
        return DATA.format(c.getTime());
    }

    private static String dataDe(String id) {
        // Ids are compared as strings, so a numeric id 7 on the server matches "7"; an unknown id
        // fails the test instead of returning null.
        for (JsonObject e : server.all("escalas")) {
            if (e.get("id").getAsString().equals(id)) return e.get("dataPlantao").getAsString();
        }
        throw new AssertionError("no shift " + id);
    }

    private static int posicao(ListView lista, Predicate<Escala> escala) {
        // The adapter is checked on every pass, so a list not yet filled gives -1 rather than
        // throwing; the first matching position wins.
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            if (escala.test((Escala) lista.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    private static Predicate<Escala> escala(String id, String situacao) {
        // Matching state as well as id lets callers wait for a change: escala("7", "2") matches
        // only once shift 7 reloads in state 2.
        return e -> e.getId().equals(id) && e.getSituacaoId().equals(situacao);
    }

    /** Opens the tab of the week holding the date and waits until its list shows the shift asked for. */
    private static ListView semana(PrincipalActivity activity, String data, Predicate<Escala> escala) throws Exception {
        EscalasFragment escalas = (EscalasFragment) shown(activity);
        Calendar c = Calendar.getInstance();
        // A Sunday week start keeps WEEK_OF_YEAR in step with the Sunday-based week numbers the
        // weeksOfMonth test expects.
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.setTime(DATA.parse(data));
        // The tab index is where the date's week number sits in this array; 13/02/2026 falls in
        // week 7 of {6, 7, 8, 9}, so tab 1.
        Object[] semanas = Util.getWeeksOfMonth(c.get(Calendar.MONTH), c.get(Calendar.YEAR));
        ((ViewPager) view(escalas, R.id.pager)).setCurrentItem(Arrays.asList(semanas).indexOf(c.get(Calendar.WEEK_OF_YEAR)));
        // A one-element array lets the polling lambda hand the found list back out.
        ListView[] achada = new ListView[1];
        await("the week of " + data, () -> {
            // The pager keeps neighbouring weeks alive too, so every attached week fragment is
            // searched.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof EscalaSemanalFragment) || f.getView() == null) continue;
                ListView lista = f.getView().findViewById(R.id.listaEscalas);
                int p = posicao(lista, escala);
                // A matching row that is not laid out is scrolled into view and picked up on a
                // later poll; only a list showing the row as a child is returned, which menu
                // needs.
                if (p >= 0 && lista.getChildAt(p - lista.getFirstVisiblePosition()) == null) lista.setSelection(p);
                else if (p >= 0) achada[0] = lista;
            }
            return achada[0] != null;
        });
        return achada[0];
    }

    /** Opens the row's menu and presses the item. */
    private static void menu(ListView lista, String id, String item) {
        int p = posicao(lista, e -> e.getId().equals(id));
        // Child views are recycled, so the row's child index is its adapter position minus the
        // first visible position.
        lista.getChildAt(p - lista.getFirstVisiblePosition()).findViewById(R.id.botaoMenubtn).performClick();
        popupItem(item);
    }

    @Test
    public void weeksOfMonthStartingOnSundaySpanningSixWeeksAndCrossingTheYear() {
        // February 2026 starts on a Sunday and fills exactly four weeks. August 2026 runs Saturday
        // to Monday across six weeks. December 2026's last week is numbered 1 because it holds 1
        // January 2027.
        assertArrayEquals(new Object[] {6, 7, 8, 9}, Util.getWeeksOfMonth(Calendar.FEBRUARY, 2026));
        assertArrayEquals(new Object[] {31, 32, 33, 34, 35, 36}, Util.getWeeksOfMonth(Calendar.AUGUST, 2026));
        assertArrayEquals(new Object[] {49, 50, 51, 52, 1}, Util.getWeeksOfMonth(Calendar.DECEMBER, 2026));
        assertArrayEquals(new Object[] {1, 2, 3, 4, 5, 6}, Util.getWeeksOfMonth(Calendar.JANUARY, 2027));
    }

    @Test
    public void theWeekListsItsShiftsWithTheColourAndIconOfTheirState() throws Exception {
        PrincipalActivity activity = startAsAna();
        EscalasFragment escalas = (EscalasFragment) shown(activity);
        // The month spinner offers 12 entries, and the tab count must equal the number of weeks in
        // the current month.
        assertEquals(12, ((Spinner) view(escalas, R.id.meses_spinner)).getAdapter().getCount());
        Calendar hoje = Calendar.getInstance();
        int semanas = Util.getWeeksOfMonth(hoje.get(Calendar.MONTH), hoje.get(Calendar.YEAR)).length;
        assertEquals(semanas, ((TabLayout) view(escalas, R.id.tab_layout)).getTabCount());

        ListView lista = semana(activity, dia(13), escala("2", "2"));
        View linha = row(lista, posicao(lista, e -> e.getId().equals("2")));
        assertEquals("Hospital Santa Clara", text(linha, R.id.lblHospital));
        assertEquals(dia(13), text(linha, R.id.headerlbl));
        assertEquals("07-00 às 19-00", text(linha, R.id.datalbl));
        // Shift 2 in state 2 shows its hospital in #62c87a with the aceito drawable.
        assertEquals(Color.parseColor("#62c87a"), ((TextView) linha.findViewById(R.id.lblHospital)).getCurrentTextColor());
        assertEquals(R.drawable.aceito, shadowOf(((ImageView) linha.findViewById(R.id.statusImg))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void acceptOfferAndExecuteChangeTheShiftAndTheWeekReloads() throws Exception {
        PrincipalActivity activity = startAsAna();
        // Each action moves its shift to a new state: 7 goes from 6 to 2 by Aceitar, 4 from 1 to 5
        // by Ofertar, and 2 from 2 to 4 by Executar.
        menu(semana(activity, dataDe("7"), escala("7", "6")), "7", "Aceitar");
        confirm("Dados enviados com sucesso!");
        semana(activity, dataDe("7"), escala("7", "2"));

        menu(semana(activity, dataDe("4"), escala("4", "1")), "4", "Ofertar");
        confirm("Dados enviados com sucesso!");
        semana(activity, dataDe("4"), escala("4", "5"));

        menu(semana(activity, dia(13), escala("2", "2")), "2", "Executar");
        confirm("Dados enviados com sucesso!");
        semana(activity, dia(13), escala("2", "4"));
    }

    @Test
    public void executingBeforeTheStartShowsTheServersMessage() throws Exception {
        PrincipalActivity activity = startAsAna();
        menu(semana(activity, dia(17), escala("3", "2")), "3", "Executar");
        awaitToast("Não é permitido executar uma escala antes de seu início");
        // The third server record, shift 3, must keep situacaoId 2 after the refusal.
        assertEquals(2, server.all("escalas").get(2).get("situacaoId").getAsInt());
    }

    @Test
    public void actionsTheStateNoLongerAllowsShowTheRefusal() throws Exception {
        PrincipalActivity activity = startAsAna();
        JsonObject escala = server.all("escalas").get(2);
        String[][] recusas = {{"Ofertar", "Esta escala não pode ser ofertada"},
            {"Desmembrar", "Esta escala não pode ser desmembrada"}};
        for (String[] recusa : recusas) {
            ListView lista = semana(activity, dia(17), escala("3", "2"));
            // The row still shows state 2, so its menu offers the item, while the server now holds
            // 4 and answers with the refusal.
            escala.addProperty("situacaoId", 4);
            menu(lista, "3", recusa[0]);
            awaitDialog(recusa[1]);
            // State 2 is restored before the dialog closes, so the reload shows it again and the
            // next pass finds the row.
            escala.addProperty("situacaoId", 2);
            // The old adapter is kept so the reload is detected by the adapter being replaced.
            ListAdapter antes = lista.getAdapter();
            confirm(recusa[1]);
            await("the week reloaded", () -> lista.getAdapter() != antes);
        }
    }

    /** The titles the row's menu shows for a shift in each state. */
    @Test
    public void eachStateOffersItsActions() {
        // No server is involved: a bare themed activity shows an EscalaAdapter over six shifts
        // whose id and state run from 1 to 6.
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setTheme(R.style.AppTheme);
        ListView lista = new ListView(activity);
        List<Escala> estados = new ArrayList<>();
        for (int s = 1; s <= 6; s++) {
            Escala e = new Escala();
            e.setId(String.valueOf(s));
            e.setSituacaoId(String.valueOf(s));
            estados.add(e);
        }
        lista.setAdapter(new EscalaAdapter(activity, estados, item -> true));
        activity.setContentView(lista);
        await("the rows", () -> lista.getChildCount() > 0);
        // Row s expects the titles of state s+1; state 4 expects none, and popupTitles returns an
        // empty list when it finds no item list.
        String[][] esperado = {
            {"Aceitar", "Ofertar", "Trocar", "Desmembrar", "Cancelar"},
            {"Ofertar", "Executar", "Trocar", "Calendário", "Desmembrar", "Cancelar"},
            {"Aceitar", "Ofertar", "Trocar", "Desmembrar", "Cancelar"},
            {},
            {"Aceitar", "Cancelar"},
            {"Aceitar", "Cancelar"}};
        for (int s = 0; s < 6; s++) {
            lista.setSelection(s);
            // Idling after setSelection lays the row out so getChildAt can reach its menu button.
            shadowOf(Looper.getMainLooper()).idle();
            lista.getChildAt(s - lista.getFirstVisiblePosition()).findViewById(R.id.botaoMenubtn).performClick();
            assertEquals("state " + (s + 1), Arrays.asList(esperado[s]), popupTitles());
        }
    }

    @Test
    public void splittingOffersTheHalvesAndAddsTheOtherAsVacant() throws Exception {
        PrincipalActivity activity = startAsAna();
        menu(semana(activity, dia(17), escala("3", "2")), "3", "Desmembrar");
        // After the second option is picked, shift 3 keeps 13-00 às 19-00 and a new shift 9 in
        // state 6 takes 07-00 às 13-00.
        pick(1);
        confirm("Dados enviados com sucesso!");
        ListView lista = semana(activity, dia(17), e -> e.getId().equals("9") && e.getSituacaoId().equals("6"));
        assertEquals("07-00 às 13-00", text(row(lista, posicao(lista, escala("9", "6"))), R.id.datalbl));
        assertEquals("13-00 às 19-00", text(row(lista, posicao(lista, e -> e.getId().equals("3"))), R.id.datalbl));
    }

    @Test
    public void swappingRecordsTheChosenDoctorAndGoesBack() throws Exception {
        PrincipalActivity activity = startAsAna();
        menu(semana(activity, dataDe("4"), escala("4", "1")), "4", "Trocar");
        // Trocar opens a doctor list. Picking its first entry, Bruno Carvalho, sets server record
        // 4 to state 3 with profissionalAlterado 2 and returns to EscalasFragment.
        EscalaTrocarFragment trocar = (EscalaTrocarFragment) shown(activity);
        ListView medicos = view(trocar, R.id.lista);
        awaitList(medicos, 2);
        assertEquals("Bruno Carvalho", text(row(medicos, 0), R.id.medicolbl));
        medicos.performItemClick(null, 0, 0);
        confirm("Dados enviados com sucesso!");
        assertTrue(shown(activity) instanceof EscalasFragment);
        JsonObject escala = server.all("escalas").get(3);
        assertEquals(3, escala.get("situacaoId").getAsInt());
        assertEquals(2, escala.get("profissionalAlterado").getAsInt());
        semana(activity, dataDe("4"), escala("4", "3"));
    }

    @Test
    public void theCalendarGetsTheShiftOnceWritingIsGranted() throws Exception {
        PrincipalActivity activity = startAsAna();
        menu(semana(activity, dia(13), escala("2", "2")), "2", "Calendário");
        ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_CALENDAR), Arrays.asList(pedido.requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // This drops the activity start already queued, so the next one read is the calendar
        // insert sent after the grant.
        shadowOf(activity).getNextStartedActivity();
        activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent evento = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, evento.getAction());
        assertEquals("Hospital Santa Clara", evento.getStringExtra(CalendarContract.Events.TITLE));
        Calendar inicio = Calendar.getInstance();
        // The expected begin is 07:00 local on the 13th, the start the row shows as 07-00.
        inicio.setTime(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(dia(13) + " 07:00"));
        assertEquals(inicio.getTimeInMillis(), evento.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void theWeeksAtTheTurnOfTheYearListTheirShifts() throws Exception {
        PrincipalActivity activity = startAsAna();
        Spinner meses = view(shown(activity), R.id.meses_spinner);
        for (int mes : new int[] {Calendar.DECEMBER, Calendar.JANUARY}) {
            Calendar c = Calendar.getInstance();
            int posicao = 0;
            // Spinner entries are parsed as MMM/yyyy until the wanted month turns up; posicao ends
            // one past it, hence posicao - 1 below.
            do {
                c.setTime(new SimpleDateFormat("MMM/yyyy").parse((String) meses.getAdapter().getItem(posicao++)));
            } while (c.get(Calendar.MONTH) != mes);
            String data = (mes == Calendar.DECEMBER ? "31/12/" : "01/01/") + c.get(Calendar.YEAR);
            // Moving shift 1 to 31/12 or 01/01 puts it in week 52 or week 1, the weeks where the
            // numbering wraps.
            server.all("escalas").get(0).addProperty("dataPlantao", data);
            meses.setSelection(posicao - 1);
            semana(activity, data, e -> e.getId().equals("1"));
        }
    }

    /** The titles of the items the popup menu that is showing offers; then closes it. */
    private static List<String> popupTitles() {
        // Idling attaches the popup window, and the newest root view is taken to be the popup.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] nomes = windows.getViewRootNames();
        View popup = windows.getRootView(nomes[nomes.length - 1]);
        List<String> titulos = new ArrayList<>();
        ListView itens = findList(popup);
        for (int i = 0; itens != null && i < itens.getAdapter().getCount(); i++) {
            titulos.add(((MenuItem) itens.getAdapter().getItem(i)).getTitle().toString());
        }
        // A back key press and release dismisses the popup, so the next menu click opens a fresh
        // one.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return titulos;
    }
}
