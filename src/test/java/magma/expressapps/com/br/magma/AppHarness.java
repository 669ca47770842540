package magma.expressapps.com.br.magma;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import magma.expressapps.com.br.magma.activity.PrincipalActivity;
import magma.expressapps.com.br.magma.fragment.PacienteDetalheFragment;
import magma.expressapps.com.br.magma.util.Acesso;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the API server stand-in once, with its clock at noon on the 15th of this month, and points
 * the app at it through the magma.server setting; each test starts from the seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static final ApiServer server;

    static {
        try {
            ZoneId zone = ZoneId.systemDefault();
            server = new ApiServer(0, Clock.fixed(
                    LocalDate.now().withDayOfMonth(15).atTime(12, 0).atZone(zone).toInstant(), zone));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("magma.server", server.url());
    }

    @Before
    public void resetServer() throws Exception {
        server.reset();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    protected static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Logs in through the server and stores the ids as LoginFragment does. */
    protected static void storeLogin(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/Usuarios/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject login = new JsonParser()
                .parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        Acesso.writeConfig(RuntimeEnvironment.getApplication(), "iduser", login.get("id").getAsString());
        Acesso.writeConfig(RuntimeEnvironment.getApplication(), "idusuario", login.get("userId").getAsString());
    }

    /** The main screen, logged in. */
    protected static PrincipalActivity startAs(String email, String password) throws Exception {
        storeLogin(email, password);
        return Robolectric.buildActivity(PrincipalActivity.class).setup().get();
    }

    /** The main screen of a doctor with shifts. */
    protected static PrincipalActivity startAsAna() throws Exception {
        return startAs("ana@uti.example.com", "plantao1");
    }

    /** Opens the Pacientes tab, taps the patient and waits for the detail to load. */
    protected static PacienteDetalheFragment openPatient(PrincipalActivity activity, int position) {
        activity.findViewById(R.id.icontabpaciente).performClick();
        ListView pacientes = view(shown(activity), R.id.listaPacientes);
        await("the patients", () -> pacientes.getAdapter() != null && pacientes.getAdapter().getCount() > position);
        pacientes.performItemClick(null, position, 0);
        PacienteDetalheFragment detalhe = (PacienteDetalheFragment) shown(activity);
        await("the patient's detail", () -> !text(detalhe.getView(), R.id.lblpaciente).isEmpty());
        return detalhe;
    }

    /** Leaves the screen on top of the back stack at once. */
    protected static void back(FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    /** The fragment on top in the main screen's container. */
    protected static Fragment shown(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.storefront_map);
    }

    protected static <T extends View> T view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row view the list's adapter makes for a position. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static void awaitList(ListView list, int count) {
        await("a list of " + count, () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(toast()));
    }

    /** Stores an access token the server does not know: every call after it is refused (401). */
    protected static void expireToken() {
        Acesso.writeConfig(RuntimeEnvironment.getApplication(), "iduser", "expirado");
    }

    /** Runs the action, then waits for a new error toast with no spinner left on the screen. */
    protected static void loadFails(Runnable action) {
        int toasts = ShadowToast.shownToastCount();
        action.run();
        await("an error toast and no spinner", () -> ShadowToast.shownToastCount() > toasts && !spinner());
    }

    protected static boolean spinner() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void awaitDialog(String message) {
        await("dialog " + message, () -> dialog() != null && dialog().isShowing()
                && dialog().findViewById(android.R.id.message) != null
                && message.equals(text(dialog().getWindow().getDecorView(), android.R.id.message)));
    }

    /** Waits for a dialog with this message and presses its positive button. */
    protected static void confirm(String message) {
        awaitDialog(message);
        ((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the latest list dialog (AlertDialog.setItems). */
    protected static void pick(int which) {
        await("a list dialog", () -> dialog() instanceof AlertDialog && dialog().isShowing()
                && ((AlertDialog) dialog()).getListView() != null);
        ListView items = ((AlertDialog) dialog()).getListView();
        items.performItemClick(null, which, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the first item of a screen's toolbar menu. */
    protected static void toolbarMenu(Fragment f) {
        Toolbar toolbar = view(f, R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the item with this title in the popup menu that is showing. */
    protected static void popupItem(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = findList(windows.getRootView(name));
            if (list == null || list.getAdapter() == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MenuItem && title.equals(((MenuItem) item).getTitle().toString())) {
                    list.performItemClick(null, i, 0);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    protected static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
