/*
 * Drives the app under Robolectric against the local API server that AppHarness starts and resets
 * before each test, then checks both the screens and the records the server stores. Each test
 * builds its own activity, acts through view clicks, and waits with await or awaitList because
 * network replies arrive on later main-looper turns. Logged-in tests begin with
 * AppHarness.storeLogin, which saves the ids the app reads through Acesso, and the seed data
 * supplies the expected names, amounts and notices.
 */
package magma.expressapps.com.br.magma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import java.util.Calendar;

import magma.expressapps.com.br.magma.activity.PrincipalActivity;
import magma.expressapps.com.br.magma.activity.service.MagmaServiceFirebase;
import magma.expressapps.com.br.magma.fragment.AvisosFragment;
import magma.expressapps.com.br.magma.fragment.EscalasFragment;
import magma.expressapps.com.br.magma.fragment.MaisFragment;
import magma.expressapps.com.br.magma.fragment.PacientesFragment;
import magma.expressapps.com.br.magma.fragment.PagamentosFragment;
import magma.expressapps.com.br.magma.fragment.TarefasFragment;
import magma.expressapps.com.br.magma.fragment.UsuarioFragment;
import magma.expressapps.com.br.magma.util.Acesso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Welcome, log in, tabs, profile, payments, notices, log out, push token. */
public class AcessoTest extends AppHarness {

    /**
     * Starts the welcome activity and waits until the pager has an adapter, so that later steps
     * can page through it.
     */
    private InicialActivity welcome() {
        InicialActivity activity = Robolectric.buildActivity(InicialActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vpPager);
        await("the welcome pages", () -> pager.getAdapter() != null);
        return activity;
    }

    /** Types on the login page (the third welcome page) and presses Entrar. */
    private InicialActivity login(String email, String password) {
        InicialActivity activity = welcome();
        ((ViewPager) activity.findViewById(R.id.vpPager)).setCurrentItem(2);
        // The login fields belong to the third page, so they exist only after the pager has moved
        // there.
        await("the login page", () -> activity.findViewById(R.id.btnlogin) != null);
        ((EditText) activity.findViewById(R.id.emailedt)).setText(email);
        ((EditText) activity.findViewById(R.id.senhaedt)).setText(password);
        // Returns right after the click; callers wait for the outcome themselves.
        activity.findViewById(R.id.btnlogin).performClick();
        return activity;
    }

    @Test
    public void welcomePagesShowTheInstitutionalTexts() {
        InicialActivity activity = welcome();
        ViewPager pager = activity.findViewById(R.id.vpPager);
        // There are three welcome pages, and the third holds the login form.
        assertEquals(3, pager.getAdapter().getCount());
        // The banner label exists only once the page fragments have been laid out and filled.
        await("banner 1", () -> activity.findViewById(R.id.textoLbl) != null);
        View screen = activity.getWindow().getDecorView();
        assertEquals("Sua rotina na UTI em um só lugar: escalas, pacientes e tarefas.", text(screen, R.id.textoLbl));
        assertEquals("Consulte os dados clínicos dos pacientes.", text(screen, R.id.descr2Lbl));
    }

    @Test
    public void noInstitutionalTextsShowTheErrorInsteadOfCrashing() {
        // Emptying the institutional texts on the server sends the welcome screen down its error
        // path.
        server.clear("institucionais");
        Robolectric.buildActivity(InicialActivity.class).setup();
        awaitToast("Erro");
    }

    /**
     * Logging in stores the ids, registers the device's push token for user 1 on the server and
     * opens the main screen.
     */
    @Test
    public void logInStoresTheIdsRegistersThePushTokenAndOpensTheMainScreen() {
        InicialActivity activity = login("ana@uti.example.com", "plantao1");
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it
        // with getNextStartedActivity.
        await("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PrincipalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", Acesso.getIdUser(activity));
        JsonObject token = server.all("firebaseTokens").get(0);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token.get("token").getAsString());
        assertEquals(1, token.get("usuarioId").getAsInt());
    }

    /**
     * An empty password must be caught by the form check before any request is sent.
     */
    @Test
    public void anEmptyPasswordIsRefusedWithoutACall() throws Exception {
        InicialActivity activity = login("ana@uti.example.com", "");
        assertEquals("Senha é obrigatória", ((EditText) activity.findViewById(R.id.senhaedt)).getError().toString());
        // The short sleep and idle give any request that did start a chance to report back, so the
        // null toast and the missing activity really show that none was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An empty stored user shows that nothing was saved.
        assertEquals("", Acesso.getUser(activity));
    }

    @Test
    public void aWrongPasswordShowsTheRefusal() {
        InicialActivity activity = login("ana@uti.example.com", "errada");
        // The server refuses the pair, and the app shows its refusal message as a toast.
        awaitToast("Usuário ou senha inválidos");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aStoredLoginSkipsTheWelcomePages() throws Exception {
        // Stores the ids through the server's login before the welcome screen starts.
        storeLogin("ana@uti.example.com", "plantao1");
        InicialActivity activity = Robolectric.buildActivity(InicialActivity.class).setup().get();
        // No wait is needed: the redirect happens during setup, and the welcome activity finishes
        // itself.
        assertEquals(PrincipalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBottomTabsSwapTheScreens() throws Exception {
        PrincipalActivity activity = startAsAna();
        // The schedules screen is the one shown first.
        assertTrue(shown(activity) instanceof EscalasFragment);
        activity.findViewById(R.id.tarefas).performClick();
        assertTrue(shown(activity) instanceof TarefasFragment);
        activity.findViewById(R.id.icontabpaciente).performClick();
        assertTrue(shown(activity) instanceof PacientesFragment);
        activity.findViewById(R.id.mais).performClick();
        assertTrue(shown(activity) instanceof MaisFragment);
        activity.findViewById(R.id.escala).performClick();
        assertTrue(shown(activity) instanceof EscalasFragment);
    }

    /**
     * Opens the More tab of a logged-in main screen; shown idles the looper so that the tab's
     * fragment is in place.
     */
    private PrincipalActivity mais() throws Exception {
        PrincipalActivity activity = startAsAna();
        activity.findViewById(R.id.mais).performClick();
        shown(activity);
        return activity;
    }

    @Test
    public void profileShowsNameAndEmail() throws Exception {
        PrincipalActivity activity = mais();
        activity.findViewById(R.id.relativeUsuario).performClick();
        UsuarioFragment usuario = (UsuarioFragment) shown(activity);
        // Waits on the name because the profile loads from the server after the fragment appears.
        await("the profile", () -> text(usuario.getView(), R.id.usuariolbl).equals("Ana Ribeiro"));
        assertEquals("ana@uti.example.com", text(usuario.getView(), R.id.emaillbl));
    }

    @Test
    public void paymentsListThisYearThenTheYearPickedInTheSheet() throws Exception {
        // Gives the seed payment at index 5 a value with one decimal, so the check covers
        // formatting to two decimals with Brazilian marks.
        server.all("pagamentos").get(5).addProperty("valorPagamento", 5760.5);
        PrincipalActivity activity = mais();
        activity.findViewById(R.id.relativePagamentos).performClick();
        PagamentosFragment pagamentos = (PagamentosFragment) shown(activity);
        ListView lista = view(pagamentos, R.id.lista);
        // The seed data yields one payment for the current year in January and two in any other
        // month; the server clock sits on the 15th of the current month.
        awaitList(lista, Calendar.getInstance().get(Calendar.MONTH) == 0 ? 1 : 2);
        View primeiro = row(lista, 0);
        assertEquals("Hospital Santa Clara", text(primeiro, R.id.fontelbl));
        assertEquals("Horas de Plantões 48", text(primeiro, R.id.plantoeslbl));
        assertEquals("5.760,50", text(primeiro, R.id.valorlbl));
        assertEquals("Faturado", text(primeiro, R.id.tipolbl));

        view(pagamentos, R.id.botaoMenubtn).performClick();
        // The latest dialog is the year sheet that was just opened.
        Dialog sheet = dialog();
        sheet.findViewById(R.id.btn2018).performClick();
        // Waiting for the 2018 first row as well as the count keeps an old two-row list from
        // satisfying the wait.
        await("the payments of 2018", () -> lista.getAdapter().getCount() == 2
                && text(row(lista, 0), R.id.fontelbl).equals("Hospital do Vale"));
        assertEquals("Previsão", text(row(lista, 1), R.id.tipolbl));
        assertEquals("2018", text(pagamentos.getView(), R.id.anolbl));
        assertEquals("6.900,00", text(row(lista, 0), R.id.valorlbl));
    }

    @Test
    public void refusedPaymentsLeaveNoSpinner() throws Exception {
        PrincipalActivity activity = mais();
        // Replaces the stored access id with one the server rejects, so the payments request fails
        // with 401.
        expireToken();
        // Passes only if the failure shows a toast and leaves no progress dialog open.
        loadFails(() -> activity.findViewById(R.id.relativePagamentos).performClick());
    }

    @Test
    public void noticesListUnreadThenRead() throws Exception {
        PrincipalActivity activity = mais();
        activity.findViewById(R.id.relativeAvisos).performClick();
        AvisosFragment avisos = (AvisosFragment) shown(activity);
        ListView lista = view(avisos, R.id.lista);
        awaitList(lista, 2);
        assertEquals("Reunião da equipe", text(row(lista, 0), R.id.titulolbl));
        // Passes row 0 as the recycled view for position 1, to check that a reused row still shows
        // the second notice's attachment clip.
        View reciclada = lista.getAdapter().getView(1, row(lista, 0), lista);
        assertEquals(View.VISIBLE, reciclada.findViewById(R.id.clipImg).getVisibility());
        row(lista, 1).findViewById(R.id.clipImg).performClick();
        // The started intent is read from the application's shadow.
        Intent anexo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1/protocolo-sepse.pdf", anexo.getDataString());

        // Switches to read notices; the wait checks both the count and the title, so the unread
        // list cannot satisfy it.
        view(avisos, R.id.lidos).performClick();
        await("the read notices", () -> lista.getAdapter().getCount() == 1
                && text(row(lista, 0), R.id.titulolbl).equals("Escala do próximo mês"));
    }

    @Test
    public void logOutRemovesTheIdsAndShowsTheWelcomePages() throws Exception {
        PrincipalActivity activity = mais();
        // Logging out clears both stored ids, returns to the welcome screen and finishes the main
        // screen.
        activity.findViewById(R.id.relativeSair).performClick();
        assertEquals("", Acesso.getIdUser(activity));
        assertEquals("", Acesso.getUser(activity));
        assertEquals(InicialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTokenRefreshIntentRegistersTheTokenForTheDoctor() throws Exception {
        storeLogin("ana@uti.example.com", "plantao1");
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // Starts the Firebase service with the token-refresh action, no flags and start id 1; with
        // a login stored, it sends the current token for user 1.
        Robolectric.buildService(MagmaServiceFirebase.class, refresh).create().startCommand(0, 1);
        // The token is posted asynchronously, so the test waits for the server's record.
        await("the push token", () -> !server.all("firebaseTokens").isEmpty());
        JsonObject token = server.all("firebaseTokens").get(0);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token.get("token").getAsString());
        assertEquals(1, token.get("usuarioId").getAsInt());
    }
}
