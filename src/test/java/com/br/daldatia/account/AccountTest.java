/*
 * Drives the account screens against ServerTestBase's per-test stub server and checks both the
 * server's Paciente rows and the phone's local patient afterwards. Screens are built with
 * Robolectric, fields are filled by setting EditText text, and buttons are clicked. After a click,
 * waitUntil pumps the main looper until a dialog title, a pager page or a started activity shows
 * the background work finished. Accounts that exist only remotely are inserted straight into the
 * stub store, while signUp creates one on both sides.
 */
package com.br.daldatia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.br.daldatia.MainActivity;
import com.br.daldatia.R;
import com.br.daldatia.ServerTestBase;
import com.br.daldatia.activities.AccountManagerActivity;
import com.br.daldatia.activities.AlarmActivity;
import com.br.daldatia.activities.ViewPagerTutorial;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.data.PacientePermissaoDao;
import com.br.daldatia.objects.Paciente;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import fr.ganfra.materialspinner.MaterialSpinner;
import stubserver.Mail;

/** Issue 9: the tutorial, sign-up, log-in, the password reminder and log-out. */
public class AccountTest extends ServerTestBase {

    /**
     * The stored last intro action is what the finished sign-up is expected to lead to, asserted
     * below as AlarmActivity.
     */
    @Test
    public void aGuestSignsUpFromTheTutorialAndLandsOnTheActionTheyWanted() {
        // what CommunityDialog stores when a guest taps "new alarm"
        prefs().edit().putString("ultima_acao_introducao", "acao_novo_alarme").commit();
        // A first-run MainActivity starts the tutorial, and that intent is replayed to build the
        // tutorial activity.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent toTutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPagerTutorial.class.getName(), toTutorial.getComponent().getClassName());

        ViewPagerTutorial tutorial = Robolectric.buildActivity(ViewPagerTutorial.class, toTutorial).setup().get();
        tutorial.findViewById(R.id.bt_cadastro).performClick();
        final AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class,
                shadowOf(tutorial).getNextStartedActivity()).setup().get();
        // The tutorial's sign-up button opens the account screen on page 1, the register page.
        // Page 0 is log-in.
        assertEquals(1, pager(account).getCurrentItem());

        type(account, R.id.register_nome, "Maria Souza");
        ((MaterialSpinner) account.findViewById(R.id.register_tipo_cadastro)).setSelection(2);
        // The padding and capitals are on purpose, because the server row and the local patient
        // must both hold the trimmed, lower-case address.
        type(account, R.id.register_email, " Maria@Exemplo.com ");
        type(account, R.id.register_senha, "segredo");
        account.findViewById(R.id.register_cadastrar).performClick();
        waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        assertEquals(AlarmActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        // The account screen finishes itself after starting the next screen.
        assertTrue(account.isFinishing());

        Map<String, Object> onServer = serverPatient("maria@exemplo.com");
        assertEquals("Maria Souza", onServer.get("nome"));
        // Spinner position 2 arrives as tipocadastro 2 on the server.
        assertEquals(2, ((Number) onServer.get("tipocadastro")).intValue());
        assertEquals("segredo", onServer.get("senha"));
        int codPaciente = ((Number) onServer.get("codpaciente")).intValue();

        PacienteDao dao = new PacienteDao(context);
        assertEquals(1, dao.countPacientes());  // the guest row became the patient
        Paciente local = dao.getLocalPaciente();
        assertEquals(codPaciente, local.getCodPaciente());
        assertEquals("Maria Souza", local.getNome());
        assertEquals("maria@exemplo.com", local.getEmail());
        // The new patient also gets a permission row with the diary flag set.
        assertTrue(new PacientePermissaoDao(context).getPacientePermissao(codPaciente).isDiario());
    }

    @Test
    public void theAccountPagesRefuseEmptyFieldsAWrongPasswordAndMoveUnknownOrTakenEmailsToTheOtherPage() {
        addServerPatient("joao@exemplo.com", "segredo", "");
        final AccountManagerActivity account = openAccountPage(0);

        type(account, R.id.login_email, "joao@exemplo.com");
        account.findViewById(R.id.login_entrar).performClick();
        // Log-in with an empty password is refused with this dialog before any server call, so no
        // waiting is needed.
        assertEquals("Preencha as Informações", latestDialog().getTitleText());

        type(account, R.id.login_senha, "errada");
        account.findViewById(R.id.login_entrar).performClick();
        // The wrong password is reported only after the server replies, and a local code of 0
        // shows nobody was logged in.
        waitUntil(() -> "Senha incorreta".equals(latestDialog().getTitleText()));
        assertEquals(0, new PacienteDao(context).getCodPaciente());

        type(account, R.id.login_email, "nova@exemplo.com");
        account.findViewById(R.id.login_entrar).performClick();
        // An email the server does not know switches the pager to the register page and carries
        // the address over.
        waitUntil(() -> pager(account).getCurrentItem() == 1);
        assertEquals("nova@exemplo.com", text(account, R.id.register_email));

        type(account, R.id.register_nome, "Outro João");
        ((MaterialSpinner) account.findViewById(R.id.register_tipo_cadastro)).setSelection(1);
        type(account, R.id.register_email, "joao@exemplo.com");
        type(account, R.id.register_senha, "outra");
        account.findViewById(R.id.register_cadastrar).performClick();
        // Registering an address that is already taken sends the user back to log-in with it
        // filled in. The store still holds only the one row.
        waitUntil(() -> pager(account).getCurrentItem() == 0);
        assertEquals("joao@exemplo.com", text(account, R.id.login_email));
        assertEquals(1, server.store().rows("Paciente").size());
        assertEquals(0, new PacienteDao(context).getCodPaciente());
    }

    @Test
    public void theServerChecksThePasswordAndNoReplyCarriesIt() {
        int codPaciente = addServerPatient("joao@exemplo.com", "segredo", "");
        PacienteDao dao = new PacienteDao(context);
        Paciente login = new Paciente();
        login.setEmail("joao@exemplo.com");
        login.setSenha("errada");
        // Calls PacienteDao directly: loginPaciente returns 4 for a wrong password and 0 for a
        // match.
        assertEquals(4, dao.loginPaciente(login));
        assertNull(login.getNome()); // a wrong password gets nothing of the account
        // Fetching the account by its code also comes back without senha.
        assertNull(dao.fetchPacienteByCodigo(codPaciente).getSenha());

        // the patient's own refresh keeps the password stored on the phone
        login.setSenha("segredo");
        assertEquals(0, dao.loginPaciente(login));
        dao.syncPaciente();
        assertEquals("segredo", dao.getLocalPaciente().getSenha());
    }

    @Test
    public void anUnknownEmailFillsTheRegisterPageAfterTheScreenWasRotated() {
        // recreate() destroys and rebuilds the activity as a rotation would. The test then checks
        // that the rebuilt pages still answer the log-in button.
        ActivityController<AccountManagerActivity> screen = Robolectric.buildActivity(AccountManagerActivity.class,
                new Intent(context, AccountManagerActivity.class).putExtra("fragment", 0)).setup();
        // The pages come back from the saved state
        final AccountManagerActivity account = screen.recreate().get();
        type(account, R.id.login_email, "nova@exemplo.com");
        type(account, R.id.login_senha, "segredo");
        account.findViewById(R.id.login_entrar).performClick();
        waitUntil(() -> pager(account).getCurrentItem() == 1);
        assertEquals("nova@exemplo.com", text(account, R.id.register_email));
    }

    @Test
    public void theReminderMailsThePasswordAndLoggingInFillsTheLocalPatientWithTheBirthDate() {
        int codPaciente = addServerPatient("joao@exemplo.com", "segredo", "1980-03-25");
        final AccountManagerActivity account = openAccountPage(0);

        type(account, R.id.login_email, "joao@exemplo.com");
        account.findViewById(R.id.login_esqueci_senha).performClick();
        // The reminder goes through the server, whose outbox must then hold exactly one mail to
        // the account's address with the password in its body.
        waitUntil(() -> "Pronto!".equals(latestDialog().getTitleText()));
        List<Mail> outbox = server.outbox();
        assertEquals(1, outbox.size());
        assertEquals("joao@exemplo.com", outbox.get(0).recipient);
        assertTrue(outbox.get(0).body.contains("segredo"));

        // the server sends 25/03/1980; the test locale is en-US
        type(account, R.id.login_senha, "segredo");
        account.findViewById(R.id.login_entrar).performClick();
        waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        Paciente local = new PacienteDao(context).getLocalPaciente();
        assertEquals(codPaciente, local.getCodPaciente());
        assertEquals("João Lima", local.getNome());
        // java.sql.Date.toString always gives yyyy-MM-dd, so this compares the parsed day
        // regardless of locale.
        assertEquals("1980-03-25", local.getDataNascimento().toString());
    }

    @Test
    public void loggingOutFromTheMenuClearsTheLocalPatientAndReturnsToTheTutorial() {
        int codPaciente = signUp("Ana", "ana@exemplo.com", "segredo");
        PacienteDao dao = new PacienteDao(context);
        Paciente paciente = dao.getLocalPaciente();
        paciente.setDataNascimento(Date.valueOf("1975-10-02"));
        dao.saveLocalPaciente(paciente);
        // The birth date gives log-out something to clear, and tutorialviewed stops MainActivity
        // from opening the tutorial itself.
        prefs().edit().putBoolean("tutorialviewed", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The log-out menu entry.
        shadowOf(main).clickMenuItem(R.id.action_sair);
        // read before the looper runs again: nothing else may start the tutorial meanwhile
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPagerTutorial.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The default true makes this fail if the key were merely removed, so log-out must write
        // false.
        assertFalse(prefs().getBoolean("tutorialviewed", true));
        Paciente guest = dao.getLocalPaciente();
        // The local row remains, reset to a guest with code 0 and empty fields. The old patient's
        // permission row is deleted.
        assertEquals(0, guest.getCodPaciente());
        assertNull(guest.getNome());
        assertNull(guest.getEmail());
        assertNull(guest.getDataNascimento());
        assertNull(new PacientePermissaoDao(context).getPacientePermissao(codPaciente));
    }

    /**
     * The default shared preferences, where these tests write and read tutorialviewed and
     * ultima_acao_introducao.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The "fragment" extra picks the first page shown: 0 for log-in, 1 for register.
     */
    private AccountManagerActivity openAccountPage(int page) {
        Intent intent = new Intent(context, AccountManagerActivity.class).putExtra("fragment", page);
        return Robolectric.buildActivity(AccountManagerActivity.class, intent).setup().get();
    }

    private static ViewPager pager(AccountManagerActivity account) {
        return (ViewPager) account.findViewById(R.id.fragmentPager);
    }

    private static void type(AccountManagerActivity account, int id, String text) {
        ((EditText) account.findViewById(id)).setText(text);
    }

    private static String text(AccountManagerActivity account, int id) {
        return ((EditText) account.findViewById(id)).getText().toString();
    }

    /**
     * The cast expects the account screens to show SweetAlertDialog.
     */
    private static SweetAlertDialog latestDialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Exact-match linear scan of the stub's Paciente rows, so callers pass the lower-case address
     * the app stores.
     */
    private Map<String, Object> serverPatient(String email) {
        for (Map<String, Object> row : server.store().rows("Paciente"))
            if (email.equals(row.get("email")))
                return row;
        throw new AssertionError("no patient " + email + " on the server");
    }

    /** A patient stored on the server only (the phone is still a guest); nascimento "yyyy-MM-dd" or "". */
    private int addServerPatient(String email, String senha, String nascimento) {
        // Fills a whole Paciente row. The fixed name João Lima is what the log-in test later finds
        // locally.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("nome", "João Lima");
        row.put("tipocadastro", 1);
        row.put("useridpush", "");
        row.put("descricao", "");
        row.put("sexo", 1);
        row.put("datanascimento", nascimento);
        row.put("medalha", 0);
        row.put("pais", "Brasil");
        row.put("estado", 0);
        row.put("municipio", 0);
        row.put("telcelular", "");
        row.put("email", email);
        row.put("senha", senha);
        row.put("datacadastro", "2017-05-02 10:00:00");
        // insert returns the new row's code, which the tests compare with the local codPaciente.
        return server.store().insert("Paciente", row);
    }
}
