/*
 * Drives the Social feed on the Home tab of MainActivity against the test server. Data is written
 * straight into server tables through patient, post and row. openFeed and feed open the list and
 * wait for its adapter, and card finds a post's card by its code in the adapter's cards list.
 * Screens started from Home are taken from the shadow activity with next, built from that intent,
 * and their results handed back with receiveResult. Effects are checked in the server's tables and
 * outbox, and network failures are simulated with serverUnreachable and serverBack.
 */
package com.br.daldatia.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.br.daldatia.MainActivity;
import com.br.daldatia.PhoneMediaStore;
import com.br.daldatia.R;
import com.br.daldatia.ServerTestBase;
import com.br.daldatia.activities.SocialDenunciaDialogActivity;
import com.br.daldatia.activities.SocialDetalhePost;
import com.br.daldatia.activities.SocialDetalheVideo;
import com.br.daldatia.activities.SocialPostarActivity;
import com.br.daldatia.activities.SocialPostarTextoActivity;
import com.br.daldatia.adapter.SocialCardAdapter;
import com.br.daldatia.data.VideoRepository;
import com.br.daldatia.objects.SocialCard;
import com.br.daldatia.objects.Video;
import com.br.daldatia.viewholders.SocialPostViewHolder2;
import com.br.daldatia.views.OptionsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import im.ene.toro.exoplayer2.ExoPlayerView;
import stubserver.Mail;

/** Issue 12: the Social page of Home (SocialFragment), a post's page, posting and the video player. */
public class SocialTest extends ServerTestBase {

    /**
     * Set by openFeed or directly by a test; next and chooseOption read started intents and
     * dialogs from it.
     */
    private MainActivity activity;

    @Test
    public void aPostLikedOnItsCardAndCommentedOnItsPageIsStoredAndTheCardShowsItOnReturn() {
        // Ana is the logged-in patient; Bia exists only on the server and writes the post.
        int ana = signUp("Ana Lima", "ana@example.com", "segredo1");
        int cod = post(patient("Bia Souza"), "Bom dia, comunidade!");
        RecyclerView list = openFeed();
        SocialPostViewHolder2 card = card(list, cod);
        assertEquals("Bia Souza", text(card.view, R.id.card_socialpost_nomepaciente));
        assertEquals("Bom dia, comunidade!", text(card.view, R.id.card_socialpost_texto));

        // The card's like count changes at once, but the server row appears later, so the store is
        // polled.
        card.view.findViewById(R.id.card_socialpost_curtirbotao).performClick();
        assertEquals("1 curtida", card.likesCount.getText().toString());
        waitUntil(() -> server.store().rows("Curtida").size() == 1);
        assertEquals(ana, server.store().rows("Curtida").get(0).get("codpaciente"));

        // Tapping the text opens the post's page; opened is kept so that the page's result can be
        // routed back to Home.
        card.view.findViewById(R.id.card_socialpost_texto).performClick();
        Intent opened = next(SocialDetalhePost.class);
        SocialDetalhePost page = Robolectric.buildActivity(SocialDetalhePost.class, opened).setup().get();
        RecyclerView comments = (RecyclerView) page.findViewById(R.id.social_detalhe_recycleview_comentarios);
        // The comment list gets an adapter only after its comments have loaded, so nothing is sent
        // before then.
        waitUntil(() -> comments.getAdapter() != null);
        ((EditText) page.findViewById(R.id.social_detalhe_comentario_texto)).setText("Bom dia, Bia!");
        page.findViewById(R.id.social_detalhe_comentario_enviar).performClick();
        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1);
        Map<String, Object> comment = server.store().rows("Comentario").get(0);
        assertEquals(cod, comment.get("codpost"));
        assertEquals(ana, comment.get("codpaciente"));
        assertEquals("Bom dia, Bia!", comment.get("descricao"));

        page.onBackPressed();
        // Pressing back sets the page's result; delivering it to Home by hand is what the card's
        // counts are checked after.
        shadowOf(activity).receiveResult(opened, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // The comment count is shown as ( 1 ), and the like survives the round trip.
        assertEquals("( 1 )", card.commentsCount.getText().toString());
        assertEquals("1 curtida", card.likesCount.getText().toString());
    }

    @Test
    public void photoAndTextPostsFromTheFloatingMenuAreStoredAndTopTheFeed() throws Exception {
        signUp("Ana Lima", "ana@example.com", "segredo1");
        openFeed();
        // Home is built again from its saved state when its tab comes back
        activity.bottomBar.selectTabAtPosition(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.bottomBar.selectTabAtPosition(0, false);
        // The rebuilt Home has a new RecyclerView, so the list is looked up again through feed.
        RecyclerView list = feed();

        activity.findViewById(R.id.floating_post_texto).performClick();
        Intent textIntent = next(SocialPostarTextoActivity.class);
        SocialPostarTextoActivity textScreen = Robolectric.buildActivity(SocialPostarTextoActivity.class, textIntent).setup().get();
        // An empty text is refused with an alert, and the screen stays open.
        textScreen.findViewById(R.id.social_postar_texto_activity_publicar).performClick();
        assertEquals("Sua publicação está em branco, verifique e tente novamente", latestAlert().getContentText());
        // idleFor runs the tasks scheduled within the next two seconds, so the alert's delayed
        // work is done before the second attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) textScreen.findViewById(R.id.social_postar_activity_texto)).setText("Hoje foi um bom dia");
        textScreen.findViewById(R.id.social_postar_texto_activity_publicar).performClick();
        waitUntil(textScreen::isFinishing);
        Map<String, Object> textPost = server.store().rows("Post").get(0);
        assertEquals("Hoje foi um bom dia", textPost.get("descricao"));
        // The text post is stored with tipopost 2, while the photo post below is stored with 1.
        assertEquals(2, textPost.get("tipopost"));
        shadowOf(activity).receiveResult(textIntent, shadowOf(textScreen).getResultCode(), shadowOf(textScreen).getResultIntent());
        // Once Home has handled the result, the new post must be the first card.
        waitUntil(() -> posts(list).indexOf(textPost.get("codpost")) == 0);

        // The media provider is registered before the photo button so the capture file's URI can
        // be created.
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        activity.findViewById(R.id.floating_post_foto).performClick();
        // next(null) accepts only an intent with no component, which is how the implicit camera
        // intent is recognised.
        Intent camera = next(null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes the photo into the file it was given
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(jpeg.toByteArray());
        }
        // An OK camera result makes Home start SocialPostarActivity for the photo.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent photoIntent = next(SocialPostarActivity.class);
        SocialPostarActivity photoScreen = Robolectric.buildActivity(SocialPostarActivity.class, photoIntent).setup().get();
        ((EditText) photoScreen.findViewById(R.id.social_postar_activity_texto)).setText("Minha caminhada");
        photoScreen.findViewById(R.id.social_postar_activity_compartilhar).performClick();
        // Sharing without the Facebook app only shows an alert; the screen can still publish
        // afterwards.
        assertEquals("Instale o aplicativo do Facebook no seu celular e tente novamente", latestAlert().getContentText());
        photoScreen.findViewById(R.id.social_postar_activity_publicar).performClick();
        waitUntil(photoScreen::isFinishing);
        // Index 1, because the text post was stored first.
        Map<String, Object> photoPost = server.store().rows("Post").get(1);
        assertEquals("Minha caminhada", photoPost.get("descricao"));
        assertEquals(1, photoPost.get("tipopost"));
        // The server receives exactly the JPEG bytes the camera wrote.
        assertArrayEquals(jpeg.toByteArray(), (byte[]) photoPost.get("foto"));
        shadowOf(activity).receiveResult(photoIntent, shadowOf(photoScreen).getResultCode(), shadowOf(photoScreen).getResultIntent());
        waitUntil(() -> posts(list).indexOf(photoPost.get("codpost")) == 0);
        // The text post drops to second place, below the newer photo post.
        assertEquals(textPost.get("codpost"), posts(list).get(1));
    }

    @Test
    public void ownPostsAreDeletedAfterConfirmingAndOthersPostsAndCommentsAreReportedWithAReason() {
        int ana = signUp("Ana Lima", "ana@example.com", "segredo1");
        int bia = patient("Bia Souza");
        int mine = post(ana, "Meu primeiro post");
        int hers = post(bia, "Post da Bia");
        // A comment by Bia on her own post, used for the comment report at the end.
        server.store().insert("Comentario", row("codpost", hers, "codpaciente", bia, "descricao", "Obrigada!",
                "datacadastro", "2017-02-01 10:00:00"));
        RecyclerView list = openFeed();

        // The card's report button opens an options dialog whose entries depend on who wrote the
        // post.
        card(list, mine).view.findViewById(R.id.card_socialpost_denunciar).performClick();
        // For the user's own post only deletion is offered; the report entry must be absent.
        chooseOption("Excluir publicação", "Denunciar publicação");
        assertEquals("Você deseja mesmo excluir esta publicação?", latestAlert().getContentText());
        latestAlert().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Removal is checked both on the server and in the feed before the toast is read.
        waitUntil(() -> server.store().row("Post", mine) == null && !posts(list).contains(mine));
        assertEquals("A publicação foi removida!", ShadowToast.getTextOfLatestToast());

        SocialPostViewHolder2 card = card(list, hers);
        card.view.findViewById(R.id.card_socialpost_denunciar).performClick();
        chooseOption("Denunciar publicação", "Excluir publicação");
        // For someone else's post only reporting is offered, and it opens
        // SocialDenunciaDialogActivity.
        Mail report = report(next(SocialDenunciaDialogActivity.class), "Ela ofendeu outra pessoa");
        // The mail names the kind of report and the reported post's code.
        assertTrue(report.body, report.body.contains("reclamação (postagem)") && report.body.contains("CodPost: " + hers));

        card.view.findViewById(R.id.card_socialpost_texto).performClick();
        SocialDetalhePost page = Robolectric.buildActivity(SocialDetalhePost.class, next(SocialDetalhePost.class)).setup().get();
        RecyclerView comments = (RecyclerView) page.findViewById(R.id.social_detalhe_recycleview_comentarios);
        waitUntil(() -> comments.getAdapter() != null);
        // A further idle lays out the comment rows so that child 0 exists.
        shadowOf(Looper.getMainLooper()).idle();
        comments.getChildAt(0).findViewById(R.id.card_sociallist_denunciar).performClick();
        // The page's own fragment manager holds this options dialog, not Home's.
        chooseOption(page, "Denunciar comentário");
        // The comment report is started by the page, so its intent is read from the page's shadow.
        report = report(shadowOf(page).getNextStartedActivity(), "Spam");
        assertTrue(report.body, report.body.contains("reclamação (comentário)") && report.body.contains("Nome: Bia Souza"));
    }

    @Test
    public void pagingGoesOnPastATrailingArticlesCardAndARetryAfterLeavingHomeClosesTheLoadingDialog() throws Exception {
        new VideoRepository(context).downloadVideos();
        signUp("Ana Lima", "ana@example.com", "segredo1");
        int bia = patient("Bia Souza");
        // Fourteen posts by Bia, codes 101 to 114.
        for (int cod = 101; cod <= 114; cod++)
            server.store().insert("Post", row("codpost", cod, "codpaciente", bia, "tipopost", 2, "descricao", "Post " + cod));
        RecyclerView list = openFeed();
        // The current adapter is kept so that a reload can be recognised by the list holding a
        // different instance.
        SocialCardAdapter before = (SocialCardAdapter) list.getAdapter();

        // A refresh fails after the user has left Home; its retry shows a loading dialog
        serverUnreachable();
        pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.fragment_social_swipe));
        // Home is left right after the refresh starts, so the failure alert arrives while another
        // tab is shown.
        activity.bottomBar.selectTabAtPosition(1, false);
        waitUntil(() -> alert("Falha no acesso a internet") != null);
        serverBack();
        // Confirming the alert with the server back retries the load, and the retry opens a
        // loading dialog.
        alert("Falha no acesso a internet").findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        SweetAlertDialog loading = alert("Carregando ...");
        waitUntil(() -> list.getAdapter() != before);
        // By the time the retry has replaced the adapter, the loading dialog must already be
        // closed.
        assertFalse(loading.isShowing());

        activity.bottomBar.selectTabAtPosition(0, false);
        RecyclerView again = feed();
        // 14 posts leave a related-articles card, with no post, at the end of the page
        List<SocialCard> cards = ((SocialCardAdapter) again.getAdapter()).cards;
        // The last card has type 2 and no post; the card before it holds the oldest post, 101.
        assertEquals(2, cards.get(cards.size() - 1).getTipoCard());
        assertEquals(101, cards.get(cards.size() - 2).getSocialPost().getCodPost());
        // Older posts reach the server, to be fetched as the next page
        for (int cod = 1; cod <= 3; cod++)
            server.store().insert("Post", row("codpost", cod, "codpaciente", bia, "tipopost", 2, "descricao", "Post " + cod));
        // Scrolling far past the end triggers loading of the next page.
        again.scrollBy(0, 100000);
        waitUntil(() -> posts(again).contains(1));
        List<Integer> posts = posts(again);
        // The older posts come straight after 101 in descending code order, because posts skips
        // the non-post card between them.
        assertEquals(List.of(101, 3, 2, 1), posts.subList(posts.size() - 4, posts.size()));
    }

    @Test
    public void afterPostingTheFeedReloadsAndItsNextPageIsListedOnce() throws InterruptedException {
        signUp("Ana Lima", "ana@example.com", "segredo1");
        int bia = patient("Bia Souza");
        // Seventeen posts by Bia, 101 to 117; with the post added below the feed holds eighteen.
        for (int cod = 101; cod <= 117; cod++)
            server.store().insert("Post", row("codpost", cod, "codpaciente", bia, "tipopost", 2, "descricao", "Post " + cod));
        RecyclerView list = openFeed();

        activity.findViewById(R.id.floating_post_texto).performClick();
        Intent textIntent = next(SocialPostarTextoActivity.class);
        SocialPostarTextoActivity textScreen = Robolectric.buildActivity(SocialPostarTextoActivity.class, textIntent).setup().get();
        ((EditText) textScreen.findViewById(R.id.social_postar_activity_texto)).setText("Hoje foi um bom dia");
        textScreen.findViewById(R.id.social_postar_texto_activity_publicar).performClick();
        waitUntil(textScreen::isFinishing);
        // Index 17 is the eighteenth row, the one just published, since the seventeen added rows
        // came first.
        Object novo = server.store().rows("Post").get(17).get("codpost");
        shadowOf(activity).receiveResult(textIntent, shadowOf(textScreen).getResultCode(), shadowOf(textScreen).getResultIntent());
        waitUntil(() -> posts(list).indexOf(novo) == 0);

        // Scrolling to the end after the reload fetches the next page.
        list.scrollBy(0, 100000);
        waitUntil(() -> posts(list).contains(101));
        // The sleep and idle give any second, duplicate page load time to arrive, so the count
        // below would catch it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> posts = posts(list);
        // Eighteen posts with no repeats, the last three being 103, 102 and 101.
        assertEquals(18, posts.size());
        assertEquals(List.of(103, 102, 101), posts.subList(15, 18));
    }

    @Test
    public void aRefreshAfterAFailedFirstLoadFillsTheFeed() throws Exception {
        signUp("Ana Lima", "ana@example.com", "segredo1");
        int cod = post(patient("Bia Souza"), "Bom dia, comunidade!");
        // The server is unreachable before MainActivity exists, so the feed's very first load
        // fails.
        serverUnreachable();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1000); // the first load fails
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_social_recycleview);
        // A failed first load leaves the list without an adapter.
        assertNull(list.getAdapter());

        serverBack();
        // A pull to refresh with the server back fills the list with the single post.
        pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.fragment_social_swipe));
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(List.of(cod), posts(list));
    }

    @Test
    public void aVideoIsStoredAsWatchedOnlyWhenItPlayedPastAFifthOfAKnownLength() throws Exception {
        // Fills the local video store; every call below takes the video at index 0 of
        // getVideosFrom(0).
        new VideoRepository(context).downloadVideos();
        Video video = new VideoRepository(context).getVideosFrom(0).get(0);

        // An hour-long video played for 0 ms is not stored as watched.
        assertFalse(watch(video, 3_600_000, true, 0));
        // ExoPlayer does not know the length yet
        assertFalse(watch(video, 0, true, 20));
        // The player never reported that it played
        assertFalse(watch(video, 50, false, 20));
        // Paused at once, then left open: the paused time is not watched
        assertFalse(watch(video, 1000, true, 0, 400));
        // A fifth of 50 ms is 10 ms, and 20 ms of play passes it.
        assertTrue(watch(video, 50, true, 20));
        // Three plays of 100 ms with pauses between add up past a fifth (of an unwatched video: they come first)
        assertTrue(watch(new VideoRepository(context).getVideosFrom(0).get(0), 1000, true, 100, 10, 100, 10, 100));
    }

    /** Starts the app on Home, whose Social page is shown first, and waits for its first page. */
    private RecyclerView openFeed() {
        // setup builds, starts and resumes MainActivity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return feed();
    }

    /** The Social page's list once its first page has arrived. */
    private RecyclerView feed() {
        // Home slides in after half a second, and only then lays out its pages
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_social_recycleview);
        // The adapter is set only once the first page arrives, so a null adapter means the page is
        // still loading.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static List<Integer> posts(RecyclerView list) {
        List<Integer> codes = new ArrayList<>();
        // Cards without a post, such as the related-articles card, are skipped, so indexes in this
        // list differ from adapter positions.
        for (SocialCard card : ((SocialCardAdapter) list.getAdapter()).cards)
            if (card.getSocialPost() != null)
                codes.add(card.getSocialPost().getCodPost());
        return codes;
    }

    /** The card of the post, scrolled into view. */
    private static SocialPostViewHolder2 card(RecyclerView list, int codPost) {
        List<SocialCard> cards = ((SocialCardAdapter) list.getAdapter()).cards;
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getSocialPost() != null && cards.get(i).getSocialPost().getCodPost() == codPost) {
                // Scrolling first makes sure the holder is bound, since
                // findViewHolderForAdapterPosition returns null for rows that are not laid out.
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                return (SocialPostViewHolder2) list.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError("no card for post " + codPost);
    }

    /** The next screen MainActivity started of this class (any class for null), skipping others. */
    private Intent next(Class<?> screen) {
        // Each getNextStartedActivity call consumes one intent, so intents skipped here are gone
        // for later calls.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity())
            if (screen == null ? i.getComponent() == null : i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
                return i;
        throw new AssertionError("not started: " + screen);
    }

    private void chooseOption(String label, String absent) {
        // First asserts that the unwanted entry is not offered, then taps the wanted one.
        assertNull(option(activity, absent));
        chooseOption(activity, label);
    }

    /** Taps the row of the options dialog with this label. */
    private static void chooseOption(FragmentActivity screen, String label) {
        option(screen, label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View option(FragmentActivity screen, String label) {
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its tag, the simple name of OptionsDialog.
        OptionsDialog dialog = (OptionsDialog) screen.getSupportFragmentManager().findFragmentByTag(OptionsDialog.class.getSimpleName());
        ViewGroup rows = (ViewGroup) dialog.getView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // In each row the second child is a group whose first child is the title; the lookup
            // depends on that layout.
            TextView title = (TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
            if (title.getText().toString().equals(label))
                return row;
        }
        // Returning null marks a label as not offered, which chooseOption asserts for the absent
        // entry.
        return null;
    }

    /** Sends a report: first without a reason, which is refused, then with one; the mail sent. */
    private Mail report(Intent intent, String reason) {
        SocialDenunciaDialogActivity screen = Robolectric.buildActivity(SocialDenunciaDialogActivity.class, intent).setup().get();
        // The outbox size before sending marks the index where this report's mail will be.
        int sent = server.outbox().size();
        screen.findViewById(R.id.social_denunciar_dialog_enviar).performClick();
        assertEquals("Qual é o motivo da denúncia?", latestAlert().getContentText());
        // An empty reason keeps the screen open.
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.social_denunciar_dialog_texto)).setText(reason);
        screen.findViewById(R.id.social_denunciar_dialog_enviar).performClick();
        assertTrue(screen.isFinishing());
        // The mail arrives after the tap, so the outbox is polled until it holds exactly one more
        // entry.
        waitUntil(() -> server.outbox().size() == sent + 1);
        Mail mail = server.outbox().get(sent);
        assertEquals("atendimento@suporte.example", mail.recipient);
        assertEquals("Saude Viva - Conteúdo Impróprio Android", mail.subject);
        assertTrue(mail.body, mail.body.contains("Motivo da Denúncia: " + reason));
        return mail;
    }

    /**
     * Plays the video for `played` ms of real time (then pauses, plays, ... for the times that
     * follow) and closes it; whether it is now stored as watched. A length of 0 stays unknown;
     * another is given through the stand-in's setDuration.
     */
    private boolean watch(Video video, long length, boolean reportsPlaying, long... played) throws Exception {
        // Only created here, so the callback can be removed before start and resume begin
        // playback.
        ActivityController<SocialDetalheVideo> screen = Robolectric.buildActivity(SocialDetalheVideo.class,
                SocialDetalheVideo.createIntent(context, video, 0L)).create();
        ExoPlayerView player = (ExoPlayerView) screen.get().findViewById(R.id.video);
        // Without the callback the screen is never told that playback started.
        if (!reportsPlaying)
            player.setPlayerCallback(null);
        screen.start().resume();
        if (length > 0)
            player.getPlayer().setDuration(length);
        // Even indexes are playing spans and odd ones are pauses; index 0 needs no start because
        // resume already began playback. For {100, 10, 100} the video plays 100 ms, pauses 10 ms,
        // then plays 100 ms.
        for (int i = 0; i < played.length; i++) {
            if (i % 2 == 1)
                player.pause();
            else if (i > 0)
                player.start();
            Thread.sleep(played[i]);
        }
        // Finishing the screen is what the watched check is made after; the result is read from a
        // new repository query.
        screen.get().finish();
        for (Video v : new VideoRepository(context).getVideosFrom(0))
            if (v.getCodVideo() == video.getCodVideo())
                return v.isAssistido();
        throw new AssertionError("video gone");
    }

    /** Someone else, known only to the server. */
    private int patient(String nome) {
        // The e-mail address and push id are built from the name, so each name passed in must be
        // unique.
        return server.store().insert("Paciente", row("nome", nome, "tipocadastro", 1, "email", nome + "@example.com",
                "useridpush", "push-" + nome));
    }

    private int post(int codPaciente, String descricao) {
        return server.store().insert("Post", row("codpaciente", codPaciente, "tipopost", 2, "descricao", descricao,
                "datacadastro", "2017-02-01 09:00:00"));
    }

    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        // Arguments are read as key then value; an odd count makes pairs[i + 1] go out of bounds.
        for (int i = 0; i < pairs.length; i += 2)
            row.put((String) pairs[i], pairs[i + 1]);
        return row;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static SweetAlertDialog latestAlert() {
        // Casts without a check, so it throws if the latest dialog is of another kind.
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The SweetAlert dialog showing with this title, or null. */
    private static SweetAlertDialog alert(String title) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof SweetAlertDialog && title.equals(((SweetAlertDialog) d).getTitleText()))
                return (SweetAlertDialog) d;
        return null;
    }
}
