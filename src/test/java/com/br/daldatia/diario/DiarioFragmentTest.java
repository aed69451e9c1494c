/*
 * Drives the diary page of the main activity under Robolectric against the stub server of
 * ServerTestBase, checking what reaches the server's store, its outbox and the local DAOs. Each
 * test seeds rows through server.store(), opens the page with openDiary and then acts on list rows
 * by position: row 0 is the input card, and posts start at row 1. The click and idle helpers drain
 * the main looper after each action so dialogs and rebinds appear before the asserts. Where the
 * result depends on a server answer, waitUntil polls for it, since an immediate assert would race
 * the request.
 */
package com.br.daldatia.diario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.br.daldatia.MainActivity;
import com.br.daldatia.R;
import com.br.daldatia.ServerTestBase;
import com.br.daldatia.activities.SocialDenunciaDialogActivity;
import com.br.daldatia.adapter.DiarioPostAdapter;
import com.br.daldatia.data.DiarioPostDao;
import com.br.daldatia.data.PacientePermissaoDao;
import com.br.daldatia.fragments.HomeFragment;
import com.br.daldatia.objects.DiarioPost;
import com.br.daldatia.views.OptionsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiarioFragmentTest extends ServerTestBase {

    /**
     * Replaced by each openDiary call; openOptions and the report step read dialogs and started
     * activities from it, so they must come after an openDiary.
     */
    private MainActivity main;

    @Test
    public void aPostWrittenInTheInputRowIsSentAndListed() {
        signUp("Ana", "ana@exemplo.com", "segredo1");
        // With no posts yet, only the input row is listed, hence a count of 1.
        RecyclerView list = openDiary();
        assertEquals(1, list.getAdapter().getItemCount());

        type(list, "Hoje & amanhã, sem dor");
        click(row(list, 0), R.id.card_socialdiario_enviar);
        // The send completes only when the server answers and the post is added as row 1; idle
        // then lets that row bind before it is read.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        idle();

        List<Map<String, Object>> stored = server.store().rows("DiarioPost");
        assertEquals(1, stored.size());
        // The server keeps the text HTML-escaped (& as &amp;, ã as &atilde;), while the row and
        // the local DAO hold it unescaped, as the next asserts check.
        assertEquals("Hoje &amp; amanh&atilde;, sem dor", stored.get(0).get("descricao"));
        assertEquals("Hoje & amanhã, sem dor", text(row(list, 1), R.id.card_socialdiario_texto));
        assertEquals("Ana", text(row(list, 1), R.id.card_socialdiario_nomepaciente));
        assertEquals("Hoje & amanhã, sem dor", new DiarioPostDao(context).getDiarioPosts().get(0).getDescricao());
    }

    @Test
    public void inputRowAsksAGuestToJoinRefusesABlankPostAndSendsOnceWithinASecond() {
        // No signUp happens first, so the page opens for a guest: the text field and the
        // visibility switch are disabled, and send shows the join dialog instead.
        RecyclerView list = openDiary();
        assertFalse(row(list, 0).findViewById(R.id.card_socialdiario_descricao).isEnabled());
        assertFalse(row(list, 0).findViewById(R.id.diario_visivel).isEnabled());
        click(row(list, 0), R.id.card_socialdiario_enviar);
        Dialog community = ShadowDialog.getLatestDialog();
        assertEquals("Uhuuul", text(community, R.id.title_text));
        click(community, R.id.confirm_button);
        // Confirming the join dialog records this action as the last introduction action in the
        // default shared preferences.
        assertEquals("acao_novo_post_social_diario", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("ultima_acao_introducao", null));

        signUp("Ana", "ana@exemplo.com", "segredo1");
        RecyclerView diary = openDiary();
        click(row(diary, 0), R.id.card_socialdiario_enviar);
        assertEquals("Sua publicação está em branco, verifique e tente novamente",
                text(ShadowDialog.getLatestDialog(), R.id.content_text));

        // Moves the looper's clock one second past the blank attempt. The two taps that follow
        // come within the same second and must store exactly one post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(diary, "Primeiro dia");
        click(row(diary, 0), R.id.card_socialdiario_enviar);
        click(row(diary, 0), R.id.card_socialdiario_enviar);
        waitUntil(() -> diary.getAdapter().getItemCount() == 2);
        assertEquals(1, server.store().rows("DiarioPost").size());
    }

    @Test
    public void likeAndUnlikeChangeTheCountAndTheServer() {
        int ana = signUp("Ana", "ana@exemplo.com", "segredo1");
        int post = seedPost(ana, "Um bom dia");
        // A like from a different patient code (ana + 1) makes the count start at 1, so the
        // singular "curtida" is checked.
        server.store().insert("DiarioCurtida", values("coddiariopost", post, "codpaciente", ana + 1));
        RecyclerView list = openDiary();
        assertEquals("1 curtida", text(row(list, 1), R.id.card_socialdiario_qtdcurtidas));

        click(row(list, 1), R.id.card_socialdiario_curtirbotao);
        // The count changes at once on tap, but the server row is written later, hence the
        // waitUntil.
        assertEquals("2 curtidas", text(row(list, 1), R.id.card_socialdiario_qtdcurtidas));
        waitUntil(() -> server.store().rows("DiarioCurtida").size() == 2);
        // Index 1 is the new like, listed after the seeded one.
        assertEquals(ana, server.store().rows("DiarioCurtida").get(1).get("codpaciente"));

        click(row(list, 1), R.id.card_socialdiario_curtirbotao);
        assertEquals("1 curtida", text(row(list, 1), R.id.card_socialdiario_qtdcurtidas));
        waitUntil(() -> server.store().rows("DiarioCurtida").size() == 1);
        // Unliking removes only Ana's row, leaving the seeded like at index 0.
        assertEquals(ana + 1, server.store().rows("DiarioCurtida").get(0).get("codpaciente"));
    }

    @Test
    public void anotherPatientsVisiblePostIsListedLikedAndReportedAndAHiddenDiaryIsNot() {
        int bia = signUp("Bia", "bia@exemplo.com", "segredo1");
        int post = seedPost(bia, "Post da Bia");
        int caio = signUp("Caio", "caio@exemplo.com", "segredo1");
        // Caio's permission row with diario 0 keeps his posts out of other patients' lists, so Ana
        // sees the input row and Bia's post only.
        server.store().insert("PacientePermissao", values("codpaciente", caio, "diario", 0));
        seedPost(caio, "Post do Caio");
        int ana = signUp("Ana", "ana@exemplo.com", "segredo1");
        RecyclerView list = openDiary();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Post da Bia", text(row(list, 1), R.id.card_socialdiario_texto));
        assertEquals("Bia", text(row(list, 1), R.id.card_socialdiario_nomepaciente));

        click(row(list, 1), R.id.card_socialdiario_curtirbotao);
        assertEquals("1 curtida", text(row(list, 1), R.id.card_socialdiario_qtdcurtidas));
        waitUntil(() -> server.store().rows("DiarioCurtida").size() == 1);
        assertEquals(ana, server.store().rows("DiarioCurtida").get(0).get("codpaciente"));

        while (shadowOf(main).getNextStartedActivity() != null) ; // past the tutorial
        // Because the viewer is not the author, the single option offered is the report.
        ViewGroup options = openOptions(list);
        assertEquals(1, options.getChildCount()); // only "Denunciar publicação"
        options.getChildAt(0).performClick();
        idle();
        // The report screen is built from the intent the option started, so it receives the same
        // extras it would in the app.
        SocialDenunciaDialogActivity report = Robolectric.buildActivity(SocialDenunciaDialogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.social_denunciar_dialog_texto)).setText("Ofensivo");
        report.findViewById(R.id.social_denunciar_dialog_enviar).performClick();
        waitUntil(() -> server.outbox().size() == 1);
        String mail = server.outbox().get(0).body;
        // Passing the body as the message shows the whole mail if any part is missing.
        assertTrue(mail, mail.contains("(Post do Diário)") && mail.contains("Nome: Bia<br>CodPaciente: " + bia)
                && mail.contains("CodDiarioPost: " + post + "<br>") && mail.contains("Motivo da Denúncia: Ofensivo"));
    }

    @Test
    public void theAuthorDeletesAPostOnlyAfterConfirming() {
        int ana = signUp("Ana", "ana@exemplo.com", "segredo1");
        seedPost(ana, "Apagar isto");
        RecyclerView list = openDiary();

        ViewGroup options = openOptions(list);
        assertEquals(1, options.getChildCount()); // the author cannot report her own post
        options.getChildAt(0).performClick();
        // For the author, the single option is delete, and it asks for confirmation first.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Você deseja mesmo excluir esta publicação?", text(confirm, R.id.content_text));
        // Cancelling must leave the post stored on the server.
        click(confirm, R.id.cancel_button);
        assertEquals(1, server.store().rows("DiarioPost").size());

        // This time confirming removes the post, so the list shrinks to the input row alone.
        openOptions(list).getChildAt(0).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.confirm_button);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("A publicação foi removida!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().rows("DiarioPost").isEmpty());
    }

    @Test
    public void visibilitySwitchIsKeptAndAPatientWithoutPermissionRowCanWrite() {
        int ana = signUp("Ana", "ana@exemplo.com", "segredo1");
        // A freshly signed-up patient starts with a visible diary.
        Switch visible = (Switch) row(openDiary(), 0).findViewById(R.id.diario_visivel);
        assertTrue(visible.isChecked());
        visible.performClick();
        PacientePermissaoDao permissaoDao = new PacientePermissaoDao(context);
        // The switch writes false to the local permission row at once.
        assertFalse(permissaoDao.getPacientePermissao(ana).isDiario());
        permissaoDao.uploadPacientePermissao(); // the change is queued for the server
        // After the upload, the only server row carries diario 0.
        assertEquals(0, server.store().rows("PacientePermissao").get(0).get("diario"));

        // a patient who logged in has no row until the start sync downloads it
        permissaoDao.deletePacientePermissao();
        // With no local permission row, the switch is shown checked and enabled, and a post can
        // still be sent.
        RecyclerView list = openDiary();
        visible = (Switch) row(list, 0).findViewById(R.id.diario_visivel);
        assertTrue(visible.isChecked() && visible.isEnabled());
        type(list, "Depois do login");
        click(row(list, 0), R.id.card_socialdiario_enviar);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        // Downloading brings back diario 0 from the server, so a new page shows the switch
        // unchecked.
        permissaoDao.downloadPacientePermissao();
        assertFalse(((Switch) row(openDiary(), 0).findViewById(R.id.diario_visivel)).isChecked());
    }

    @Test
    public void moreThanFifteenPostsComePageByPage() {
        int ana = signUp("Ana", "ana@exemplo.com", "segredo1");
        for (int i = 1; i <= 17; i++)
            seedPost(ana, "Dia " + i);
        RecyclerView list = openDiary();
        // The first page holds 15 of the 17 posts, plus the input row, giving 16; the newest is
        // first.
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("Dia 17", posts(list).get(0).getDescricao());

        // Reaching position 15, the last loaded post, requests the next page; its 2 posts bring
        // the count to 18. diarioPosts excludes the input row, so Dia 1 sits at index 16.
        list.scrollToPosition(15);
        waitUntil(() -> list.getAdapter().getItemCount() == 18);
        assertEquals("Dia 1", posts(list).get(16).getDescricao());
    }

    @Test
    public void afterSendingAPostTheNextPageIsListedOnce() throws InterruptedException {
        int ana = signUp("Ana", "ana@exemplo.com", "segredo1");
        for (int i = 1; i <= 17; i++)
            seedPost(ana, "Dia " + i);
        RecyclerView list = openDiary();
        type(list, "Dia 18");
        click(row(list, 0), R.id.card_socialdiario_enviar);
        // Polls until the sent post leads the list.
        waitUntil(() -> posts(list).get(0).getDescricao().equals("Dia 18"));
        idle();

        list.scrollToPosition(15);
        // After the send, 18 posts exist and the second page must add only the remaining ones. The
        // sleep and idle give a duplicate page load time to arrive, so an exact 19 (input row, 16
        // then 2) shows the page was listed once.
        waitUntil(() -> list.getAdapter().getItemCount() >= 19);
        Thread.sleep(500);
        idle();
        assertEquals(19, list.getAdapter().getItemCount());
        assertEquals("Dia 1", posts(list).get(17).getDescricao());
    }

    @Test
    public void withoutTheServerTheLastListedPostsAreShownAndLikesAreRefused() {
        int ana = signUp("Ana", "ana@exemplo.com", "segredo1");
        seedPost(ana, "Antigo");
        seedPost(ana, "Recente");
        // This first online open lists the two posts, so they are held locally for the offline
        // open.
        assertEquals(3, openDiary().getAdapter().getItemCount());

        serverUnreachable();
        goOffline();
        RecyclerView list = openDiary();
        // Offline, the same rows come back with the newest, "Recente", at row 1.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Recente", text(row(list, 1), R.id.card_socialdiario_texto));

        row(list, 1).findViewById(R.id.card_socialdiario_curtirbotao).performClick();
        assertEquals("Sem conexão", text(ShadowDialog.getLatestDialog(), R.id.title_text));
        // The refused like leaves the count unchanged at 0.
        assertEquals("0 curtidas", text(row(list, 1), R.id.card_socialdiario_qtdcurtidas));
    }

    /** Starts the app, turns to the diary page and waits for its first load. */
    private RecyclerView openDiary() {
        // Builds a new MainActivity on every call, so each open reloads the page from scratch.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the tabs slide in
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Page index 2 of the home pager is the diary.
        home.viewPager.setCurrentItem(2);
        RecyclerView list = (RecyclerView) home.diaryFragment.getView().findViewById(R.id.fragment_diario_recycleview);
        // The adapter is set only after the first load, so it marks the page as ready.
        waitUntil(() -> list.getAdapter() != null);
        idle();
        return list;
    }

    /**
     * Always opens the options of row 1, the newest post, and finds the dialog by its
     * "OptionsDialog" tag.
     */
    private ViewGroup openOptions(RecyclerView list) {
        click(row(list, 1), R.id.card_socialdiario_opcoes);
        OptionsDialog dialog = (OptionsDialog) main.getSupportFragmentManager().findFragmentByTag("OptionsDialog");
        return (ViewGroup) dialog.getView();
    }

    /**
     * Returns the key that insert gives back, which later asserts compare with codpaciente and
     * coddiariopost.
     */
    private int seedPost(int codPaciente, String descricao) {
        return server.store().insert("DiarioPost",
                values("codpaciente", codPaciente, "descricao", descricao, "datacadastro", "2024-05-02 10:00:00"));
    }

    /**
     * Reads the arguments as alternating key and value, e.g. values("a", 1, "b", 2) gives {a=1,
     * b=2}. Keys must be Strings, and an odd count fails on the last key.
     */
    private static Map<String, Object> values(Object... pairs) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            row.put((String) pairs[i], pairs[i + 1]);
        return row;
    }

    /**
     * Holds posts only, so index i is adapter position i + 1.
     */
    private static List<DiarioPost> posts(RecyclerView list) {
        return ((DiarioPostAdapter) list.getAdapter()).diarioPosts;
    }

    private static void type(RecyclerView list, String text) {
        ((EditText) row(list, 0).findViewById(R.id.card_socialdiario_descricao)).setText(text);
    }

    private static View row(RecyclerView list, int position) {
        // Only rows that have been laid out have a view holder; for any other position this
        // returns null and the access throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(View parent, int id) {
        // Idling afterwards lets dialogs and rebinds caused by the click appear before the caller
        // asserts.
        parent.findViewById(id).performClick();
        idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs only tasks due now and does not advance the clock; delayed tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
