/*
 * These tests cover the daily mood tool under Robolectric with the test server. They pick and save
 * a mood from the Tools tab, handle guests and empty saves, and edit or remove a record from the
 * history dialog. They also check how DiaryDao numbers, syncs and downloads records. Every click
 * helper idles the main looper afterwards, so dialogs and started intents exist before the
 * assertions run. rows filters the server's RegistroDiario table to one patient. codes returns
 * sorted codes from either local records or server rows, so the two sides are compared regardless
 * of order.
 */
package com.br.daldatia.dailymonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.br.daldatia.MainActivity;
import com.br.daldatia.R;
import com.br.daldatia.ServerTestBase;
import com.br.daldatia.activities.DailyMonitoringActivity;
import com.br.daldatia.activities.DailyMonitoringHistoricActivity;
import com.br.daldatia.activities.ViewPagerTutorial;
import com.br.daldatia.data.DiaryDao;
import com.br.daldatia.data.FerramentasKPIDao;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.Paciente;
import com.br.daldatia.objects.RegistroDiario;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyMonitoringTest extends ServerTestBase {

    @Test
    public void pickedMoodIsSavedAndShownInTheHistory() {
        signUp("maria silva", "maria@exemplo.com", "segredo1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Bottom-bar tab 2 shows the tools list; its first card opens the daily mood screen.
        main.bottomBar.selectTabAtPosition(2, false);
        idle();
        RecyclerView tools = (RecyclerView) main.findViewById(R.id.fragment_tools_recycleview);
        tools.findViewHolderForAdapterPosition(0).itemView.performClick();

        DailyMonitoringActivity daily = start(DailyMonitoringActivity.class, shadowOf(main).getNextStartedActivity());
        // The name is signed up in lowercase and the greeting shows each word capitalized.
        assertTrue(text(daily, R.id.salutation_text).endsWith(", Maria Silva!"));
        click(daily, R.id.smiley_otimo);
        click(daily, R.id.smiley_bem);
        // Choosing a second smiley clears the first, so only one mood is ever selected.
        assertFalse(daily.findViewById(R.id.smiley_otimo).isSelected());
        assertTrue(daily.findViewById(R.id.smiley_bem).isSelected());
        click(daily, R.id.tools_save_button);

        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("Cadastro atualizado com sucesso", text(success, R.id.content_text));
        List<RegistroDiario> saved = new DiaryDao(context).getDiaries();
        assertEquals(1, saved.size());
        // The smiley_bem choice is stored as tipo 2.
        assertEquals(2, saved.get(0).getTipoRegistro());
        assertEquals(DaldatiaUtils.formatDateDashed(Calendar.getInstance()), saved.get(0).getDataCadastro().toString());
        // Saving also sets the daily-record flag in the tools KPI.
        assertTrue(new FerramentasKPIDao(context).readKpi().isRegistroDiario());

        click(success, R.id.cancel_button); // "Abrir histórico"
        // The history screen is built from the intent the dialog's button started, so it lists the
        // record just saved.
        DailyMonitoringHistoricActivity historic = start(DailyMonitoringHistoricActivity.class, shadowOf(daily).getNextStartedActivity());
        View row = row(historic, 0);
        assertEquals(1, list(historic).getAdapter().getItemCount());
        assertEquals("Bem", text(row, R.id.card_dailymonitoringhistoric_avaliacao));
        assertEquals("Dia " + DaldatiaUtils.formatCalendar(Calendar.getInstance()), text(row, R.id.card_dailymonitoringhistoric_dia));
        assertEquals(View.VISIBLE, historic.findViewById(R.id.mensagensatendimentolista_fragment_tododiadica).getVisibility());
    }

    @Test
    public void saveWithoutMoodOrAsGuestStoresNothing() {
        // a guest is asked to join, and the action is kept for after the sign-up
        DailyMonitoringActivity daily = start(DailyMonitoringActivity.class, null);
        click(daily, R.id.smiley_ruim);
        click(daily, R.id.tools_save_button);
        Dialog community = ShadowDialog.getLatestDialog();
        assertEquals("Uhuuul", text(community, R.id.title_text));
        click(community, R.id.confirm_button);
        // The pending action is kept in default shared preferences for the sign-up flow to pick
        // up.
        assertEquals("acao_novo_registro_diario", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("ultima_acao_introducao", null));
        assertEquals(ViewPagerTutorial.class.getName(), shadowOf(daily).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new DiaryDao(context).getDiaries().isEmpty());

        // a patient who picked no mood gets the error
        signUp("Ana", "ana@exemplo.com", "segredo1");
        // A new screen after sign-up starts with no smiley selected.
        daily = start(DailyMonitoringActivity.class, null);
        click(daily, R.id.tools_save_button);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Oooops", text(error, R.id.title_text));
        assertEquals("Selecione uma das opções para cadastrar seu registro de hoje", text(error, R.id.content_text));
        assertTrue(new DiaryDao(context).getDiaries().isEmpty());
        // Neither a record nor the KPI flag is written when the save is rejected.
        assertFalse(new FerramentasKPIDao(context).readKpi().isRegistroDiario());
    }

    @Test
    public void historyDialogChangesTheMoodAndRemovesTheRecordAlsoFromTheServer() {
        signUp("Ana", "ana@exemplo.com", "segredo1");
        DiaryDao dao = new DiaryDao(context);
        dao.insertDiary(mood(1));
        // The first sync puts the local record on the server, so the removal below has a server
        // row to delete.
        dao.synchronize();
        assertEquals(1, server.store().rows("RegistroDiario").size());

        DailyMonitoringHistoricActivity historic = start(DailyMonitoringHistoricActivity.class, null);
        row(historic, 0).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText date = (EditText) dialog.findViewById(R.id.dialog_dailymonitoring_alterar_data);
        assertEquals(DaldatiaUtils.formatCalendar(Calendar.getInstance()), date.getText().toString());
        // The dialog shows today's date but does not allow editing it.
        assertFalse(date.isEnabled());
        // Tipo 1, inserted through mood(1), shows as the otimo option.
        assertTrue(((RadioButton) dialog.findViewById(R.id.dialog_dailymonitoring_alterar_otimo)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.dialog_dailymonitoring_alterar_regular)).setChecked(true);
        click(dialog, R.id.dialog_dailymonitoring_alterar_salvar);

        assertFalse(dialog.isShowing());
        assertEquals("Regular", text(row(historic, 0), R.id.card_dailymonitoringhistoric_avaliacao));
        RegistroDiario changed = dao.getDiaries().get(0);
        // Choosing regular stores tipo 3, and the date is left as today.
        assertEquals(3, changed.getTipoRegistro());
        assertEquals(DaldatiaUtils.formatDateDashed(Calendar.getInstance()), changed.getDataCadastro().toString());

        row(historic, 0).performClick();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.dialog_dailymonitoring_alterar_regular)).isChecked());
        // Removing clears the row from the list and from the local table at once.
        click(dialog, R.id.dialog_dailymonitoring_alterar_remover);
        assertEquals(0, list(historic).getAdapter().getItemCount());
        assertTrue(dao.getDiaries().isEmpty());

        // a removal the server did not get is sent again by the next sync
        serverUnreachable();
        // The server is unreachable for this sync, so its row stays and the removal must be kept
        // for the next sync.
        new DiaryDao(context).synchronize();
        serverBack();
        assertEquals(1, server.store().rows("RegistroDiario").size());
        dao.synchronize();
        assertTrue(server.store().rows("RegistroDiario").isEmpty());
    }

    @Test
    public void aNewRecordAfterADownloadTakesACodeAboveEveryStoredCode() {
        int codPaciente = signUp("Ana", "ana@exemplo.com", "segredo1");
        // the server lists the records in the order it stored them, here not the order of their codes
        for (int codRegistro = 2; codRegistro >= 1; codRegistro--) {
            Map<String, Object> row = new HashMap<>();
            row.put("codregistro", codRegistro);
            row.put("codpaciente", codPaciente);
            row.put("tiporegistro", 3);
            row.put("datacadastro", "2017-01-02");
            server.store().insert("RegistroDiario", row);
        }
        DiaryDao dao = new DiaryDao(context);
        dao.downloadDiaries();
        dao.insertDiary(mood(1));
        // Codes 1 and 2 came from the server, so the new record must take 3; taking the last row's
        // code plus one would give 2 and collide.
        assertEquals(Arrays.asList(1, 2, 3), codes(dao.getDiaries()));
    }

    @Test
    public void syncSendsNewRecordsAndEachRemovalAndALogInBringsThemBack() {
        Paciente ana = new Paciente();
        ana.setEmail("ana@exemplo.com");
        ana.setSenha("segredo1");
        // another patient's record takes the server's first code, so its new codes overlap the
        // local ones still waiting
        Map<String, Object> other = new HashMap<>();
        // No codregistro is given, so the store assigns its first code to this other patient. The
        // four local codes waiting to be sent then overlap codes the server assigns.
        other.put("codpaciente", signUp("Bia", "bia@exemplo.com", "segredo1"));
        other.put("tiporegistro", 3);
        other.put("datacadastro", "2017-01-02");
        server.store().insert("RegistroDiario", other);
        int codPaciente = signUp("Ana", ana.getEmail(), ana.getSenha());
        DiaryDao dao = new DiaryDao(context);
        // Moods 1 to 4 are inserted locally, one record each.
        for (int mood = 1; mood <= 4; mood++)
            dao.insertDiary(mood(mood));
        dao.synchronize();

        List<Map<String, Object>> rows = rows(codPaciente);
        assertEquals(4, rows.size());
        for (Map<String, Object> row : rows) {
            assertEquals(codPaciente, ((Number) row.get("codpaciente")).intValue());
            assertEquals(DaldatiaUtils.formatDateDashed(Calendar.getInstance()), row.get("datacadastro"));
        }
        // the local rows now carry the server's codes
        assertEquals(codes(rows), codes(dao.getDiaries()));

        // three synced records removed (each needs its own request), one new, and one new removed
        // before it was ever sent
        for (RegistroDiario synced : dao.getDiaries())
            if (synced.getTipoRegistro() != 4)
                dao.deleteDiary(synced);
        dao.insertDiary(mood(1));
        dao.insertDiary(mood(2));
        // The tipo 2 record inserted just above was never synced, so its removal should send
        // nothing.
        for (RegistroDiario unsent : dao.getDiaries())
            if (unsent.getTipoRegistro() == 2)
                dao.deleteDiary(unsent);
        dao.synchronize();

        rows = rows(codPaciente);
        assertEquals(2, rows.size());
        // Server rows stay in insertion order: the kept tipo 4, then the new tipo 1.
        assertEquals(4, ((Number) rows.get(0).get("tiporegistro")).intValue());
        assertEquals(1, ((Number) rows.get(1).get("tiporegistro")).intValue());
        assertEquals(codes(rows), codes(dao.getDiaries()));

        // after a log-out and a new log-in the records come back from the server
        PacienteDao pacienteDao = new PacienteDao(start(Activity.class, null));
        pacienteDao.logout();
        assertTrue(dao.getDiaries().isEmpty());
        // The assertion expects 0 from loginPaciente for a correct email and password.
        assertEquals(0, pacienteDao.loginPaciente(ana));
        dao.downloadDiaries();
        assertEquals(codes(rows), codes(dao.getDiaries()));
        dao.synchronize(); // downloaded records are already on the server
        assertEquals(2, rows(codPaciente).size());
        // Three rows remain: this patient's two plus the other patient's one.
        assertEquals(3, server.store().rows("RegistroDiario").size());
    }

    private List<Map<String, Object>> rows(int codPaciente) {
        // The list returned by the store is filtered in place with removeIf.
        List<Map<String, Object>> rows = server.store().rows("RegistroDiario");
        rows.removeIf(row -> ((Number) row.get("codpaciente")).intValue() != codPaciente);
        return rows;
    }

    private static RegistroDiario mood(int tipo) {
        RegistroDiario diary = new RegistroDiario();
        diary.setTipoRegistro(tipo);
        return diary;
    }

    private static List<Integer> codes(List<?> records) {
        List<Integer> codes = new ArrayList<>();
        // Accepts local RegistroDiario objects or server row maps, reading codregistro from a map.
        for (Object r : records)
            codes.add(r instanceof RegistroDiario ? ((RegistroDiario) r).getCodRegistro()
                    : ((Number) ((Map<?, ?>) r).get("codregistro")).intValue());
        // Sorting in natural order lets local and server code lists compare whatever order each
        // side keeps.
        codes.sort(null);
        return codes;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Both calls here pass null for the intent.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView list(DailyMonitoringHistoricActivity historic) {
        return (RecyclerView) historic.findViewById(R.id.mensagensatendimentolista_fragment_recyclerview);
    }

    private static View row(DailyMonitoringHistoricActivity historic, int position) {
        RecyclerView.ViewHolder holder = list(historic).findViewHolderForAdapterPosition(position);
        // Fails with the position when the list has not bound a row there.
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets any dialog or started activity it posts appear before the
        // test reads it.
        idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
