/*
 * Drives the doctor's task screens of PrincipalActivity under Robolectric and checks the lists,
 * the toasts and the records the API server holds afterwards. Every test starts its activity
 * through startAsAna or startAs. Two helpers do the shared steps: one taps the tasks tab and waits
 * for its list, the other opens one task from that list and waits until it is loaded. Tests that
 * change data end by reading the server's tarefas collection.
 */
package magma.expressapps.com.br.magma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import magma.expressapps.com.br.magma.activity.PrincipalActivity;
import magma.expressapps.com.br.magma.fragment.PacienteDetalheFragment;
import magma.expressapps.com.br.magma.fragment.TarefaEditarFragment;
import magma.expressapps.com.br.magma.fragment.TarefaNovaFragment;
import magma.expressapps.com.br.magma.fragment.TarefaPacienteNovaFragment;
import magma.expressapps.com.br.magma.fragment.TarefasFragment;
import magma.expressapps.com.br.magma.fragment.TarefasPacientesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The doctor's tasks, a new task, executing one, a patient's pending tasks. */
public class TarefasTest extends AppHarness {

    /**
     * Taps the tasks tab and waits until the list of the fragment then shown has count rows. The
     * cast fails the test if the tab opened any other fragment.
     */
    private static TarefasFragment tarefas(PrincipalActivity activity, int count) {
        activity.findViewById(R.id.tarefas).performClick();
        TarefasFragment tarefas = (TarefasFragment) shown(activity);
        awaitList(view(tarefas, R.id.listaPacientes), count);
        return tarefas;
    }

    /**
     * Always expects five tasks in the list, so it only suits a doctor whose list holds five.
     */
    private static TarefaEditarFragment abrir(PrincipalActivity activity, int position) {
        ListView lista = view(tarefas(activity, 5), R.id.listaPacientes);
        lista.performItemClick(null, position, 0);
        TarefaEditarFragment editar = (TarefaEditarFragment) shown(activity);
        // Waits for both labels to be filled, so callers can read the task and its patient at
        // once.
        await("the task and its patient", () -> !text(editar.getView(), R.id.tarefanomelbl).isEmpty()
                && !text(editar.getView(), R.id.pacientelbl).isEmpty());
        return editar;
    }

    @Test
    public void theTasksTabListsTheDoctorsTasks() throws Exception {
        ListView lista = view(tarefas(startAsAna(), 5), R.id.listaPacientes);
        // Row 0 carries its patient's rh and leito beside the task text, the two fields
        // ApiServer.tarefa copies onto each task from its patient.
        assertEquals("Coletar gasometria arterial", text(row(lista, 0), R.id.tarefalbl));
        assertEquals("458201", text(row(lista, 0), R.id.rhlbl));
        assertEquals("01", text(row(lista, 0), R.id.leitoLbl));
    }

    @Test
    public void aDoctorWithoutShiftGetsTheServersMessageForTasks() throws Exception {
        PrincipalActivity activity = startAs("bruno@uti.example.com", "plantao2");
        activity.findViewById(R.id.tarefas).performClick();
        // The expected text is ApiServer.SEM_TAREFAS. tarefasDoMedico answers with it, as a 404,
        // when no task belongs to a unit where the doctor is the one on duty.
        awaitToast("Não existem tarefas registradas ou você não se encontra escalado e portanto não tem acesso"
                + " aos dados dos pacientes");
    }

    @Test
    public void aNewTaskForThePickedPatientIsSavedAndListed() throws Exception {
        PrincipalActivity activity = startAsAna();
        TarefasFragment tarefas = tarefas(activity, 5);
        toolbarMenu(tarefas);
        TarefaNovaFragment nova = (TarefaNovaFragment) shown(activity);
        ListView pacientes = view(nova, R.id.lista);
        awaitList(pacientes, 3);
        // Row 1 picks the second of the three patients. Bed 02 here and pacienteId 2 at the end
        // show which patient received the task.
        pacientes.performItemClick(null, 1, 0);
        assertEquals("02", text(nova.getView(), R.id.leitolbl));
        ((EditText) view(nova, R.id.tarefanomeEdt)).setText("Checar eletrólitos");
        toolbarMenu(nova);
        confirm("Dados enviados com sucesso!");
        assertTrue(shown(activity) instanceof TarefasFragment);
        ListView lista = view(tarefas, R.id.listaPacientes);
        awaitList(lista, 6);
        assertEquals("Checar eletrólitos", text(row(lista, 5), R.id.tarefalbl));
        // Index 5 is the record just added: novaTarefa appends it after the five that were listed
        // before.
        assertEquals(2, server.all("tarefas").get(5).get("pacienteId").getAsInt());
    }

    @Test
    public void aNewTaskNeedsAPatientAndAName() throws Exception {
        PrincipalActivity activity = startAsAna();
        toolbarMenu(tarefas(activity, 5));
        TarefaNovaFragment nova = (TarefaNovaFragment) shown(activity);
        // The checks come in order: with no patient picked, only the patient toast appears; the
        // name is checked after a patient is picked.
        toolbarMenu(nova);
        awaitToast("Selecione um paciente");
        ListView pacientes = view(nova, R.id.lista);
        awaitList(pacientes, 3);
        pacientes.performItemClick(null, 0, 0);
        toolbarMenu(nova);
        awaitToast("Digite o nome da tarefa");
        ((EditText) view(nova, R.id.tarefanomeEdt)).setText("Checar eletrólitos");
        expireToken();
        // After expireToken() the save with both fields filled must fail, and the count of five
        // shows that nothing was stored.
        loadFails(() -> toolbarMenu(nova));
        assertEquals(5, server.all("tarefas").size());
    }

    @Test
    public void executingATaskMarksItOnTheServerAndGoesBack() throws Exception {
        PrincipalActivity activity = startAsAna();
        TarefaEditarFragment editar = abrir(activity, 0);
        assertEquals("José Almeida", text(editar.getView(), R.id.pacientelbl));
        assertEquals("Coletar gasometria arterial", text(editar.getView(), R.id.tarefanomelbl));
        ((EditText) view(editar, R.id.observacaolbl)).setText("pH 7,35");
        view(editar, R.id.executarBtn).performClick();
        confirm("Dados enviados com sucesso!");
        assertTrue(shown(activity) instanceof TarefasFragment);
        JsonObject tarefa = server.all("tarefas").get(0);
        // situacaoId 1 marks the task as executed, the state that executaTarefa refuses to execute
        // again. The observation comes back as comentarios.
        assertEquals(1, tarefa.get("situacaoId").getAsInt());
        assertEquals("pH 7,35", tarefa.get("comentarios").getAsString());
    }

    @Test
    public void executingNeedsAnObservationAndATaskNotYetExecuted() throws Exception {
        PrincipalActivity activity = startAsAna();
        TarefaEditarFragment editar = abrir(activity, 0);
        view(editar, R.id.executarBtn).performClick();
        awaitToast("Digite uma observacao");
        activity.onBackPressed();
        // Row 2 is expected to be a task already executed. Its toast is the refusal executaTarefa
        // sends when situacaoId is already 1.
        TarefaEditarFragment executada = abrir(activity, 2);
        view(executada, R.id.executarBtn).performClick();
        awaitToast("Tarefa já foi marcada como executada");
        activity.onBackPressed();

        expireToken();
        // The list still shows the rows loaded before expireToken(), so tapping row 0 opens an
        // editor whose loads are then refused.
        ListView lista = view(shown(activity), R.id.listaPacientes);
        lista.performItemClick(null, 0, 0);
        TarefaEditarFragment naoCarregada = (TarefaEditarFragment) shown(activity);
        // The count runs over the whole test: two toasts from the earlier refusals, plus one each
        // for the refused task and patient, make four. The refused execution makes the fifth.
        await("the task and its patient refused", () -> ShadowToast.shownToastCount() == 4);
        ((EditText) view(naoCarregada, R.id.observacaolbl)).setText("pH 7,35");
        view(naoCarregada, R.id.executarBtn).performClick();
        await("the execution refused", () -> ShadowToast.shownToastCount() == 5);
        // Task 0 keeps situacaoId 0, so the refused execution changed nothing on the server.
        assertEquals(0, server.all("tarefas").get(0).get("situacaoId").getAsInt());
    }

    @Test
    public void aPatientsPendingTasksAndANewOne() throws Exception {
        PrincipalActivity activity = startAsAna();
        PacienteDetalheFragment detalhe = openPatient(activity, 0);
        view(detalhe, R.id.relativeTarefa).performClick();
        TarefasPacientesFragment pendentes = (TarefasPacientesFragment) shown(activity);
        ListView lista = view(pendentes, R.id.listaPacientes);
        // The patient's pending list is expected to hold two tasks.
        awaitList(lista, 2);
        assertEquals("Avaliar desmame ventilatório", text(row(lista, 1), R.id.tarefalbl));

        toolbarMenu(pendentes);
        TarefaPacienteNovaFragment nova = (TarefaPacienteNovaFragment) shown(activity);
        assertEquals("José Almeida", text(nova.getView(), R.id.pacientelbl));
        toolbarMenu(nova);
        awaitToast("Digite o nome da tarefa");
        ((EditText) view(nova, R.id.tarefanomeEdt)).setText("Fisioterapia respiratória");
        toolbarMenu(nova);
        confirm("Dados enviados com sucesso!");
        assertTrue(shown(activity) instanceof TarefasPacientesFragment);
        // lista still belongs to the pendentes fragment, which is shown again and reloads to three
        // rows.
        awaitList(lista, 3);
        assertEquals("Fisioterapia respiratória", text(row(lista, 2), R.id.tarefalbl));

        toolbarMenu(pendentes);
        TarefaPacienteNovaFragment outra = (TarefaPacienteNovaFragment) shown(activity);
        ((EditText) view(outra, R.id.tarefanomeEdt)).setText("Aspirar vias aéreas");
        Toolbar barra = view(outra, R.id.toolbar);
        // This taps the first toolbar item directly rather than through toolbarMenu, without going
        // through confirm. The loop then polls until the server holds the seventh task, before
        // going back.
        barra.getMenu().performIdentifierAction(barra.getMenu().getItem(0).getItemId(), 0);
        while (server.all("tarefas").size() < 7) Thread.sleep(10);
        back(activity);
        // The sleep lets the pending answer arrive, and idling the main looper runs what it
        // queued, before checking which fragment is shown.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof TarefasPacientesFragment);
    }

    @Test
    public void executingAPatientsLastPendingTaskEmptiesTheList() throws Exception {
        PrincipalActivity activity = startAsAna();
        view(openPatient(activity, 1), R.id.relativeTarefa).performClick();
        ListView lista = view(shown(activity), R.id.listaPacientes);
        // The second patient is expected to have exactly one pending task.
        awaitList(lista, 1);
        lista.performItemClick(null, 0, 0);
        TarefaEditarFragment editar = (TarefaEditarFragment) shown(activity);
        await("the task", () -> !text(editar.getView(), R.id.tarefanomelbl).isEmpty());
        ((EditText) view(editar, R.id.observacaolbl)).setText("Sem alterações");
        view(editar, R.id.executarBtn).performClick();
        confirm("Dados enviados com sucesso!");
        // Once executed, that task no longer counts as pending, so the same list reloads empty.
        awaitList(lista, 0);
    }
}
