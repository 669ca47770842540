/*
 * Robolectric tests open the patients tab and a patient's detail as Ana against the harness
 * server. They check the text each record screen shows, how each screen behaves when its load is
 * refused or the server holds nothing, and the SOFA record the form posts. Record screens are
 * reached through a sheet dialog that the patient's toolbar menu opens. registro opens the first
 * patient and then one sheet button, while sheet presses a button on a detail screen already
 * shown. Refusals are produced by saving the token, expiring it, and writing it back through
 * Acesso.writeConfig when a later step needs a working load.
 */
package magma.expressapps.com.br.magma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import magma.expressapps.com.br.magma.activity.PrincipalActivity;
import magma.expressapps.com.br.magma.fragment.CensoFragment;
import magma.expressapps.com.br.magma.fragment.CulturaDetalheFragment;
import magma.expressapps.com.br.magma.fragment.CulturaFragment;
import magma.expressapps.com.br.magma.fragment.DiagnosticoFragment;
import magma.expressapps.com.br.magma.fragment.IndicePreditivoFragment;
import magma.expressapps.com.br.magma.fragment.NutricaoFragment;
import magma.expressapps.com.br.magma.fragment.PacienteDetalheFragment;
import magma.expressapps.com.br.magma.fragment.PacientesFragment;
import magma.expressapps.com.br.magma.fragment.ProcedimentoDetalheFragment;
import magma.expressapps.com.br.magma.fragment.ProcedimentoFragment;
import magma.expressapps.com.br.magma.fragment.SepsesFragment;
import magma.expressapps.com.br.magma.fragment.SofaFragment;
import magma.expressapps.com.br.magma.util.Acesso;

import java.time.Duration;
import java.time.Instant;
import java.util.TimeZone;

import org.junit.Test;

/** Patients, their detail and records, SOFA. */
public class PacientesTest extends AppHarness {

    /** Opens the first patient and, from the records sheet of the toolbar menu, one record screen. */
    private static Fragment registro(PrincipalActivity activity, int botao) {
        // Always the first listed patient, so record tests see that patient's data.
        sheet(openPatient(activity, 0), botao);
        return shown(activity);
    }

    /** Presses a button of the records sheet that the patient's toolbar menu opens. */
    private static void sheet(PacienteDetalheFragment detalhe, int botao) {
        toolbarMenu(detalhe);
        // The dialog the toolbar menu just showed is taken as the sheet.
        Dialog sheet = dialog();
        sheet.findViewById(botao).performClick();
    }

    @Test
    public void thePatientsTabListsTheDoctorsPatients() throws Exception {
        PrincipalActivity activity = startAsAna();
        activity.findViewById(R.id.icontabpaciente).performClick();
        ListView lista = view(shown(activity), R.id.listaPacientes);
        awaitList(lista, 3);
        // The row joins bed, a U+2022 bullet, name and age with "anos" in one label.
        assertEquals("Leito 01\u2022José Almeida - 67anos", text(row(lista, 0), R.id.lblpaciente));
        assertEquals("Sepse de foco pulmonar", text(row(lista, 0), R.id.apachelbl));
    }

    @Test
    public void aDoctorWithoutShiftGetsTheServersMessageForPatients() throws Exception {
        // Bruno has no shift, so the server's message is shown, the list keeps no adapter and the
        // screen stays on the patients list.
        PrincipalActivity activity = startAs("bruno@uti.example.com", "plantao2");
        activity.findViewById(R.id.icontabpaciente).performClick();
        awaitToast("Você não se encontra escalado portanto não tem acesso aos dados dos pacientes");
        assertNull(((ListView) view(shown(activity), R.id.listaPacientes)).getAdapter());
        assertTrue(shown(activity) instanceof PacientesFragment);
    }

    @Test
    public void thePatientsDetailShowsTheRecordAndTheComputedDays() throws Exception {
        PacienteDetalheFragment detalhe = openPatient(startAsAna(), 0);
        View v = detalhe.getView();
        assertEquals("José Almeida", text(v, R.id.lblpaciente));
        assertEquals("67", text(v, R.id.lblidade));
        assertEquals("Masculino", text(v, R.id.lblSexo));
        assertEquals("458201", text(v, R.id.lblRH));
        // These 3 and 9 are the same figures the census shows as "3 dias" and "9 dias".
        assertEquals("3", text(v, R.id.lblpreUTI));
        assertEquals("9", text(v, R.id.lbldiasUTI));
        assertEquals("Pronto-socorro", text(v, R.id.lblProcedencia));
        assertEquals("Clínica", text(v, R.id.lbltpinternacao));
        assertEquals("Sepse de foco pulmonar", text(v, R.id.lblapache));
    }

    @Test
    public void predictiveIndicesComeUnderTheirHeaders() throws Exception {
        PrincipalActivity activity = startAsAna();
        view(openPatient(activity, 0), R.id.relativeIndice).performClick();
        ListView lista = view((IndicePreditivoFragment) shown(activity), R.id.lista);
        // Five rows: a header at 0, APACHE II at 1, the Índices Magma header at 3 and its index at
        // 4.
        awaitList(lista, 5);
        assertEquals("Índices Preditivos", text(row(lista, 0), R.id.headerlbl));
        assertEquals("APACHE II", text(row(lista, 1), R.id.lblindice));
        // The expected text is built with String.format, so it uses the JVM's default locale
        // rather than a hard-coded decimal separator.
        assertEquals(String.format("%.02f", 24.5f), text(row(lista, 1), R.id.valorlbl));
        assertEquals(String.format("%.02f", 18.25f), text(row(lista, 1), R.id.valormediolbl));
        assertEquals("Índices Magma", text(row(lista, 3), R.id.headerlbl));
        assertEquals("Alto", text(row(lista, 4), R.id.riscolbl));
    }

    @Test
    public void theCensusShowsTheFiguresFromTheProcedures() throws Exception {
        PrincipalActivity activity = startAsAna();
        view(openPatient(activity, 0), R.id.relativeCenso).performClick();
        CensoFragment censo = (CensoFragment) shown(activity);
        // The VM label filling in is taken as the sign that the census has loaded.
        await("the census", () -> !text(censo.getView(), R.id.vmLBL).isEmpty());
        View v = censo.getView();
        assertEquals("3 dias", text(v, R.id.preUTILlbl));
        assertEquals("9 dias", text(v, R.id.utilLBL));
        assertEquals("9 dias", text(v, R.id.vmLBL));
        assertEquals("8 dias", text(v, R.id.cvcLBL));
        assertEquals("7 dias", text(v, R.id.atbsLBL));
        assertEquals("0 dias", text(v, R.id.DVELBL));
        assertEquals("7 dias", text(v, R.id.pamLBL));
        assertEquals("2 sessões", text(v, R.id.trsLBL));
    }

    @Test
    public void diagnosesComeWithTheirHeadersAndTheMainPathologies() throws Exception {
        ListView lista = view((DiagnosticoFragment) registro(startAsAna(), R.id.patologiatbn), R.id.lista);
        // Seven rows: main pathologies first, the Outras Patologias header at 2, then the header
        // at 5 with the joined main pathologies at 6.
        awaitList(lista, 7);
        assertEquals("Pneumonia associada à ventilação", text(row(lista, 0), R.id.diaglbl));
        assertEquals("Outras Patologias", text(row(lista, 2), R.id.headerlbl));
        assertEquals("Choque séptico", text(row(lista, 3), R.id.diaglbl));
        assertEquals("Patologias princiais", text(row(lista, 5), R.id.headerlbl));
        assertEquals("Hipertensão arterial; Diabetes tipo 2", text(row(lista, 6), R.id.diaglbl));
    }

    @Test
    public void proceduresAllPendingAndTheDetail() throws Exception {
        PrincipalActivity activity = startAsAna();
        ProcedimentoFragment procedimentos = (ProcedimentoFragment) registro(activity, R.id.procedimentostbn);
        ListView lista = view(procedimentos, R.id.lista);
        // All six procedures show first, the pending filter leaves two, and the general filter
        // restores six before the second row opens its detail.
        awaitList(lista, 6);
        view(procedimentos, R.id.rdpendentes).performClick();
        awaitList(lista, 2);
        assertEquals("Cateter venoso central", text(row(lista, 1), R.id.procnomelbl));
        view(procedimentos, R.id.rdgeral).performClick();
        awaitList(lista, 6);
        lista.performItemClick(null, 1, 0);
        ProcedimentoDetalheFragment detalhe = (ProcedimentoDetalheFragment) shown(activity);
        await("the procedure", () -> !text(detalhe.getView(), R.id.procedicmentolbl).isEmpty());
        assertEquals("Cateter venoso central", text(detalhe.getView(), R.id.procedicmentolbl));
        assertEquals("Sim", text(detalhe.getView(), R.id.pendentelbl));
        assertEquals("8", text(detalhe.getView(), R.id.duracaolbl));
        assertEquals("Subclávia direita", text(detalhe.getView(), R.id.acessolbl));
    }

    @Test
    public void culturesListAndDetail() throws Exception {
        PrincipalActivity activity = startAsAna();
        ListView lista = view((CulturaFragment) registro(activity, R.id.culturasbtn), R.id.listaCultura);
        awaitList(lista, 2);
        assertEquals("Klebsiella pneumoniae", text(row(lista, 0), R.id.germelbl));
        lista.performItemClick(null, 1, 0);
        CulturaDetalheFragment detalhe = (CulturaDetalheFragment) shown(activity);
        await("the culture", () -> !text(detalhe.getView(), R.id.germelbl).isEmpty());
        assertEquals("Sem crescimento", text(detalhe.getView(), R.id.germelbl));
        assertEquals("Hemocultura", text(detalhe.getView(), R.id.materiallbl));
        assertEquals("Negativa", text(detalhe.getView(), R.id.significadolbl));
    }

    @Test
    public void sepsisRecordsAreListed() throws Exception {
        ListView lista = view((SepsesFragment) registro(startAsAna(), R.id.sepsebtn), R.id.listaSepses);
        awaitList(lista, 1);
        assertEquals("Pulmonar", text(row(lista, 0), R.id.focolbl));
        assertEquals("Cardiovascular, renal", text(row(lista, 0), R.id.disfuncoeslbl));
    }

    @Test
    public void nutritionShowsTheFirstRecord() throws Exception {
        NutricaoFragment nutricao = (NutricaoFragment) registro(startAsAna(), R.id.nutricaobtn);
        await("the nutrition", () -> !text(nutricao.getView(), R.id.diaslbl).isEmpty());
        assertEquals("8", text(nutricao.getView(), R.id.diaslbl));
        assertEquals("1800", text(nutricao.getView(), R.id.programadalbl));
        assertEquals("78", text(nutricao.getView(), R.id.percetnofertadolbl));
    }

    @Test
    public void refusedLoadsLeaveNoSpinnerOnThePatientScreens() throws Exception {
        PrincipalActivity activity = startAsAna();
        PacienteDetalheFragment detalhe = openPatient(activity, 0);
        String token = Acesso.getUser(activity);
        // Each pass restores the token so the list loads, expires it once rows show, then opens
        // the first item under loadFails; two back presses return to the patient detail.
        for (int botao : new int[] {R.id.culturasbtn, R.id.procedimentostbn}) {
            Acesso.writeConfig(activity, "iduser", token);
            sheet(detalhe, botao);
            ListView lista = view(shown(activity), botao == R.id.culturasbtn ? R.id.listaCultura : R.id.lista);
            await("the list", () -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
            expireToken();
            loadFails(() -> lista.performItemClick(null, 0, 0));
            back(activity);
            back(activity);
        }
        // The token stays expired from here on, so the index, census and task screens and then the
        // five sheet screens all load with it.
        for (int relativo : new int[] {R.id.relativeIndice, R.id.relativeCenso, R.id.relativeTarefa}) {
            loadFails(() -> view(detalhe, relativo).performClick());
            back(activity);
        }
        for (int botao : new int[] {R.id.patologiatbn, R.id.procedimentostbn, R.id.culturasbtn, R.id.sepsebtn,
            R.id.nutricaobtn}) {
            loadFails(() -> sheet(detalhe, botao));
            back(activity);
        }
        // The SOFA screen opens without a load; setting every picker to its first option lets the
        // send reach the server and be refused.
        sheet(detalhe, R.id.sofabtn);
        SofaFragment sofa = (SofaFragment) shown(activity);
        for (int picker : PICKERS) {
            view(sofa, picker).performClick();
            pick(0);
        }
        loadFails(() -> toolbarMenu(sofa));
        back(activity);

        // the doctor cancels the spinner and leaves before the refusals arrive
        sheet(detalhe, R.id.patologiatbn);
        // The pending transaction runs first so the spinner dialog exists to be cancelled.
        activity.getSupportFragmentManager().executePendingTransactions();
        dialog().cancel();
        back(activity);
        // The pause lets the refused replies arrive after the screen is gone, and idling delivers
        // them on the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // The token is restored so the patients list loads, then expired so opening a patient is
        // refused.
        Acesso.writeConfig(activity, "iduser", token);
        activity.findViewById(R.id.icontabpaciente).performClick();
        ListView pacientes = view(shown(activity), R.id.listaPacientes);
        awaitList(pacientes, 3);
        expireToken();
        loadFails(() -> pacientes.performItemClick(null, 0, 0));
    }

    @Test
    public void recordsTheServerHoldsNoneOf() throws Exception {
        // Cleared collections leave the index and procedures screens failing, the latter with an
        // "Erro" toast. Diagnoses still list a header and the joined main pathologies, with no
        // spinner left showing.
        server.clear("diagnosticos");
        server.clear("indicesPreditivos");
        server.clear("procedimentos");
        PrincipalActivity activity = startAsAna();
        PacienteDetalheFragment detalhe = openPatient(activity, 0);
        loadFails(() -> view(detalhe, R.id.relativeIndice).performClick());
        back(activity);
        loadFails(() -> sheet(detalhe, R.id.procedimentostbn));
        assertEquals("Erro", toast());
        back(activity);
        sheet(detalhe, R.id.patologiatbn);
        ListView lista = view(shown(activity), R.id.lista);
        awaitList(lista, 3);
        assertEquals("Outras Patologias", text(row(lista, 0), R.id.headerlbl));
        assertEquals("Hipertensão arterial; Diabetes tipo 2", text(row(lista, 2), R.id.diaglbl));
        assertFalse(spinner());
    }

    /**
     * Picker order matches the field order in campos and the choices in sofaSends, index for
     * index.
     */
    private static final int[] PICKERS = {R.id.pabtn, R.id.plaquetotn, R.id.bilrrubibtn, R.id.pambtn, R.id.glasbtn,
        R.id.creatinabtn, R.id.diuresebtn};

    @Test
    public void sofaSendsTheIndicesThePickersGive() throws Exception {
        TimeZone zona = TimeZone.getDefault();
        // The default zone is set for the run and restored in finally, so later tests see the
        // JVM's own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            sofaSends();
        } finally {
            TimeZone.setDefault(zona);
        }
    }

    private void sofaSends() throws Exception {
        PrincipalActivity activity = startAsAna();
        SofaFragment sofa = (SofaFragment) registro(activity, R.id.sofabtn);
        // With these choices per picker the server receives {2, 6, 10, 18, 24, 29, 31}; picking 2
        // on the first picker also shows "< 300".
        int[] escolhas = {2, 1, 0, 3, 4, 4, 1};
        for (int i = 0; i < PICKERS.length; i++) {
            view(sofa, PICKERS[i]).performClick();
            pick(escolhas[i]);
        }
        assertEquals("< 300", text(sofa.getView(), R.id.pa2txt));
        toolbarMenu(sofa);
        confirm("Dados enviados com sucesso!");
        assertTrue(shown(activity) instanceof PacienteDetalheFragment);
        JsonObject registro = server.all("sofas").get(0);
        assertEquals(1, registro.get("pacienteId").getAsInt());
        int[] indices = {2, 6, 10, 18, 24, 29, 31};
        String[] campos = {"ScorePaO2FiO2", "scorePlaquetopenia", "scoreBilirrubina", "scorePam", "scoreGlasgow",
            "scoreCreatinina", "scoreDiurese"};
        for (int i = 0; i < campos.length; i++) assertEquals(campos[i], indices[i], registro.get(campos[i]).getAsInt());
        Instant coleta = Instant.parse(registro.get("dataColeta").getAsString());
        // dataColeta must parse as an ISO instant within five minutes of now in either direction,
        // so it has to carry the real moment whatever the zone.
        assertTrue(coleta.toString(), Math.abs(Duration.between(coleta, Instant.now()).toMinutes()) < 5);
    }

    @Test
    public void sofaRefusesAMissingValueAndSendsNotInformedAsEmpty() throws Exception {
        PrincipalActivity activity = startAsAna();
        SofaFragment sofa = (SofaFragment) registro(activity, R.id.sofabtn);
        // The diurese picker is skipped; creatinine, index 5, gets option 5, which later goes to
        // the server as an empty string.
        for (int i = 0; i < PICKERS.length - 1; i++) {
            view(sofa, PICKERS[i]).performClick();
            pick(i == 5 ? 5 : 0);
        }
        toolbarMenu(sofa);
        awaitToast("Favor, preencher todos campos!");
        // The refused send must store nothing.
        assertTrue(server.all("sofas").isEmpty());

        view(sofa, R.id.diuresebtn).performClick();
        pick(2);
        // Option 2 on diurese shows Não Informados; with it the send succeeds and both scores
        // arrive as empty strings.
        assertEquals("Não Informados", text(sofa.getView(), R.id.diureseTxt));
        toolbarMenu(sofa);
        confirm("Dados enviados com sucesso!");
        JsonObject registro = server.all("sofas").get(0);
        assertEquals("", registro.get("scoreCreatinina").getAsString());
        assertEquals("", registro.get("scoreDiurese").getAsString());
    }
}
