/*
 * Tests the Content tab and the article screen under Robolectric: opening a card and marking the
 * article read, read-aloud playback, the share and open-source intents, the incremental article
 * download from the test server, and the image helper. The @Before method makes every shadow
 * MediaPlayer source last 1 s and throw on calls in an invalid state, like a device's player. It
 * also records each new player in players, which tests read to follow playback. Audio is made off
 * the main thread, so tests poll with waitUntil and move playback forward with idle and idleFor.
 * The speak button's state is read from the model Glide was last asked to draw, found by
 * reflection.
 */
package com.br.daldatia.artigos;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.daldatia.MainActivity;
import com.br.daldatia.R;
import com.br.daldatia.ServerTestBase;
import com.br.daldatia.activities.ContentPostDetailActivity;
import com.br.daldatia.data.ArtigoDao;
import com.br.daldatia.ferramentas.ArtigoImageHelper;
import com.br.daldatia.objects.Artigo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Issue 10: the Content tab, an article's page (share, open the original, read aloud) and the article download. */
public class ArtigosTest extends ServerTestBase {

    /**
     * The speak button shows auto_falante_on while idle and auto_falante_off while speaking. The
     * ids are boxed as Integer so assertEquals compares them with the Object model that glideModel
     * returns.
     */
    private static final Integer PLAY_ICON = R.drawable.auto_falante_on;
    private static final Integer SPEAKING_ICON = R.drawable.auto_falante_off;

    /** The media players the app made, oldest first. */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

    @Before
    public void playableAudio() {
        // The speech stand-in's "audio" is no real file: every file plays for 1 s. Like a device's
        // player, a released one throws IllegalStateException.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The listener can run for a player made off the main thread, so players is a
        // copy-on-write list that the test thread can read while it grows.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        // Granted by default so that speak starts synthesis at once; the permission test denies it
        // before opening the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aCardOfTheContentTabOpensItsArticleWhichIsStoredAsReadOnLeaving() {
        signUp("Ana", "ana@exemplo.com", "segredo1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.bottomBar.selectTabAtPosition(1, false);
        idle();
        RecyclerView list = main.findViewById(R.id.fragment_content_recycleview);
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        card.performClick();
        // The card opens the article's page, and goes grey at once.

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentPostDetailActivity.class.getName(), intent.getComponent().getClassName());
        Artigo artigo = (Artigo) intent.getSerializableExtra("artigo");
        // The colour filter is the grey look of a read card, applied on the click before the
        // article screen exists.
        assertNotNull(((ImageView) card.findViewById(R.id.background_image)).getColorFilter());
        // The database still says unread: the test expects the flag to be stored only when the
        // article screen is destroyed.
        assertFalse(new ArtigoDao(context).findById(artigo.getCodArtigo()).isLido());

        ActivityController<ContentPostDetailActivity> screen =
                Robolectric.buildActivity(ContentPostDetailActivity.class, intent).setup();
        ContentPostDetailActivity detail = screen.get();
        assertEquals(artigo.getTitulo(), ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
        assertEquals(artigo.getNomeCategoria(), ((TextView) detail.findViewById(R.id.category_text)).getText().toString());
        assertEquals(Color.parseColor(artigo.getCorCategoria()),
                ((ColorDrawable) detail.findViewById(R.id.category_background).getBackground()).getColor());
        // The WebView is the first child of layoutWebViewContent, and the HTML it loaded must
        // contain the article body.
        WebView content = (WebView) ((ViewGroup) detail.findViewById(R.id.layoutWebViewContent)).getChildAt(0);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains(artigo.getConteudo()));

        // Destroying the screen stores the article as read and logs a hit whose event action is
        // Leituras and whose label is the title.
        screen.pause().stop().destroy();
        assertTrue(new ArtigoDao(context).findById(artigo.getCodArtigo()).isLido());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log ->
                log.msg.contains("&ea=Leituras") && log.msg.contains("&el=" + artigo.getTitulo())));
    }

    /**
     * The first paragraph is one sentence: "Uma frase longa" is 15 characters, each " e longa" is
     * 8, so with 130 of them and the full stop it is 15 + 1040 + 1 = 1056 characters. That is over
     * the 1024-character limit on its own, yet it is played whole as the first chunk. The second
     * paragraph is the second chunk. The expected text starts with a space where the paragraphs
     * join and runs to the closing quote after the last full stop.
     */
    @Test
    public void readAloudPlaysTheTextInChunksOfWholeSentencesInOrder() throws Exception {
        String longa = "Uma frase longa" + " e longa".repeat(130) + ".";
        Artigo artigo = seeded(1);
        artigo.setConteudo("<p>" + longa + "</p><p>Fim do texto. Como diz o ditado: \"quem espera sempre alcança.\"</p>");
        ImageButton speak = open(artigo).get().findViewById(R.id.btn_speak);

        speak.performClick();
        waitUntil(() -> !players.isEmpty() && players.get(0).isPlaying());
        MediaPlayer player = players.get(0);
        // The first sentence alone reaches the 1024-character limit: it is the first chunk, with
        // no empty chunk before it.
        assertEquals(longa, playing(player));
        assertEquals(SPEAKING_ICON, glideModel(speak));

        // Each source plays for 1000 ms, so moving the looper's clock that far ends the first
        // chunk and starts the next on the same player.
        idleFor(1000);
        // The rest, down to the quote after the last full stop.
        assertTrue(player.isPlaying());
        assertEquals(" Fim do texto. Como diz o ditado: \"quem espera sempre alcança.\"", playing(player));

        // After the last chunk the player is released.
        idleFor(1000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(PLAY_ICON, glideModel(speak));
        // One player for the whole text: the next chunk plays on the same player, and no second
        // player is made.
        assertEquals(1, players.size());
    }

    @Test
    public void playAndPauseStayRightAfterLeavingTheScreenAndComingBack() throws Exception {
        ActivityController<ContentPostDetailActivity> screen = open(seeded(1));
        ImageButton speak = screen.get().findViewById(R.id.btn_speak);
        speak.performClick();
        waitUntil(() -> !players.isEmpty() && players.get(0).isPlaying());
        speak.performClick();
        assertFalse(players.get(0).isPlaying());
        assertEquals(PLAY_ICON, glideModel(speak));
        speak.performClick();
        assertTrue(players.get(0).isPlaying());
        assertEquals(SPEAKING_ICON, glideModel(speak));

        // Leaving stops and releases the player.
        screen.pause().resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(PLAY_ICON, glideModel(speak));

        // Back on the screen, play starts the audio already made from its first chunk, and pause stops it.
        speak.performClick();
        assertEquals(2, players.size());
        assertTrue(players.get(1).isPlaying());
        assertEquals(SPEAKING_ICON, glideModel(speak));
        speak.performClick();
        assertFalse(players.get(1).isPlaying());
        assertEquals(PLAY_ICON, glideModel(speak));
    }

    @Test
    public void leavingWhileTheAudioIsMadeStartsNoPlaybackAndPlayStartsItOnReturn() throws Exception {
        ActivityController<ContentPostDetailActivity> screen = open(seeded(1));
        ImageButton speak = screen.get().findViewById(R.id.btn_speak);
        // The audio is made on its thread; the user leaves before it is ready.
        CountDownLatch left = new CountDownLatch(1);
        // The provider runs when a player is prepared; the latch holds it there until the screen
        // has been paused and stopped, so the audio is ready only after the user has left.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                left.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        speak.performClick();
        screen.pause().stop();
        left.countDown();
        // Waits until the progress dialog is closed and no player is left in PREPARED, that is,
        // until the late audio has been dealt with.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && (players.isEmpty()
                || shadowOf(players.get(0)).getState() != ShadowMediaPlayer.State.PREPARED));
        assertTrue(players.isEmpty());
        assertEquals(PLAY_ICON, glideModel(speak));

        // Back on the screen, play must start from the audio made while the user was away.
        screen.restart().resume();
        speak.performClick();
        assertTrue(players.get(0).isPlaying());
        assertEquals(SPEAKING_ICON, glideModel(speak));
    }

    @Test
    public void grantingStorageAfterPressingSpeakReadsAloudAndKeepsTheProfilePhoto() throws Exception {
        // A photo file created on external storage before reading aloud; it must still exist after
        // playback starts.
        File foto = new File(Environment.getExternalStorageDirectory(), "App/Perfil/perfil.jpg");
        foto.getParentFile().mkdirs();
        assertTrue(foto.createNewFile());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContentPostDetailActivity detail = open(seeded(1)).get();
        detail.findViewById(R.id.btn_speak).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests, so the test passes the activity's own
        // request code and permissions back with a grant.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> !players.isEmpty() && players.get(0).isPlaying());
        assertTrue(foto.exists());
    }

    /**
     * Content with only an image leaves no text to synthesise, so pressing speak shows a message
     * on the screen, and no player is made. Offline, speak shows a SweetAlertDialog with the
     * connection failure, and still no player is made.
     */
    @Test
    public void readAloudSaysWhenNoAudioCanBeMadeAndWhenOffline() throws Exception {
        Artigo soImagem = seeded(1);
        soImagem.setConteudo("<p><img src=\"http://www.acolher.example/imagens/cartaz.jpg\"></p>");
        ContentPostDetailActivity detail = open(soImagem).get();
        ImageButton speak = detail.findViewById(R.id.btn_speak);

        // A text with nothing to say: the synthesis fails.
        speak.performClick();
        // shows() walks the whole window, because the message can be any view inside the decor
        // view.
        waitUntil(() -> shows(detail.getWindow().getDecorView(), "Não foi possível carregar o áudio."));
        assertEquals(PLAY_ICON, glideModel(speak));
        assertTrue(players.isEmpty());

        goOffline();
        speak.performClick();
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Falha no acesso a internet", alert.getTitleText());
        assertTrue(players.isEmpty());
    }

    @Test
    public void shareSendsTheAppAddressAndOpenOriginalViewsTheSource() {
        // The seeded articles are the app's own pages: nothing else to open.
        Artigo artigo = seeded(1);
        ContentPostDetailActivity detail = open(artigo).get();
        // With no source address of its own, the button to open the original is invisible.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_open_article).getVisibility());
        detail.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the article's getUrlDaldatia address, sent as plain text through
        // ACTION_SEND.
        assertEquals(artigo.getUrlDaldatia(), share.getStringExtra(Intent.EXTRA_TEXT));

        artigo.setUrlOrigem("http://www.nutrir.example/receitas-faceis/");
        detail = open(artigo).get();
        View openOriginal = detail.findViewById(R.id.btn_open_article);
        assertEquals(View.VISIBLE, openOriginal.getVisibility());
        openOriginal.performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.nutrir.example/receitas-faceis/"), view.getData());

        // An article with no source address opens, and its button opens nothing.
        artigo.setUrlOrigem(null);
        // A null source address must neither stop the screen from opening nor start anything when
        // the button is pressed.
        detail = open(artigo).get();
        detail.findViewById(R.id.btn_open_article).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /**
     * Article 1 is marked read before the download brings its revision. Afterwards 16 articles are
     * stored, the first three in descending guid order. The revision keeps codartigo 1 but takes
     * guid 5808, a newer update time and the revised text, and it stays read. A second download
     * gets only the row inserted after that update time, and article 1, read again in between,
     * keeps its flag.
     */
    @Test
    public void theDownloadAddsNewArticlesAndUpdatesChangedOnesSinceTheLastChange() {
        ArtigoDao dao = new ArtigoDao(context);
        // the article the user read in its first version stays read when its revision comes
        Artigo lido = dao.findById(1);
        lido.setLido(true);
        dao.update(lido);
        dao.downloadArtigos();

        List<Artigo> artigos = dao.getArtigos();
        assertEquals(16, artigos.size());
        assertEquals(Arrays.asList(5820, 5815, 5812), guids(artigos.subList(0, 3)));
        Artigo atualizado = dao.findById(1);
        assertEquals(5808, atualizado.getGuid());
        assertEquals("2017-02-02 11:00:00.0", atualizado.getDataAtualizacao());
        assertTrue(atualizado.getConteudo().contains("Artigo revisado em fevereiro de 2017."));
        assertTrue(atualizado.isLido());

        // The next download asks only for what changed after 2017-02-02 11:00: the new article
        // comes, and the article read meanwhile is not sent again (which would mark it unread).
        atualizado.setLido(true);
        dao.update(atualizado);
        // Copies seeded row 16 so every column the download reads is filled, then changes the key,
        // the guid and the update time.
        Map<String, Object> novo = new LinkedHashMap<>(server.store().row("Artigo", 16));
        novo.put("codartigo", 17);
        novo.put("guid", 5830);
        novo.put("dataatualizacao", "2017-02-10 08:00:00.0");
        server.store().insert("Artigo", novo);
        dao.downloadArtigos();
        assertEquals(17, dao.getArtigos().size());
        assertTrue(dao.findById(1).isLido());
    }

    @Test
    public void articleImagesAreGreyOnlyWhenReadAndComeFromTheSavedFileWhenThereIsOne() throws Exception {
        Artigo lido = seeded(1);
        lido.setLido(true);
        Artigo naoLido = seeded(2);
        ImageView card = new ImageView(context);
        // A read article's image gets a colour filter that greys it.
        ArtigoImageHelper.loadImage(context, lido, card);
        assertNotNull(card.getColorFilter());
        // The same card, recycled for an unread article.
        ArtigoImageHelper.loadImage(context, naoLido, card);
        // Loading an unread article into the same view must clear the filter, or a recycled card
        // would stay grey.
        assertNull(card.getColorFilter());
        assertEquals(naoLido.getUrlImagem(), glideModel(card));

        // A file named by the guid under kimeo/content in the app's files directory is used
        // instead of the image URL once it exists.
        File saved = new File(context.getFilesDir(), "kimeo/content/" + naoLido.getGuid() + ".jpg");
        assertTrue(saved.getParentFile().mkdirs() && saved.createNewFile());
        ArtigoImageHelper.loadImage(context, naoLido, card);
        assertEquals(saved, glideModel(card));
    }

    @Test
    public void randomArticlesAreDistinctAndAllOfThemWhenMoreAreAsked() throws Exception {
        ArtigoImageHelper helper = new ArtigoImageHelper(context);
        // Four distinct guids show that no article was picked twice.
        assertEquals(4, new HashSet<>(guids(helper.getRandomArtigos(4))).size());

        // Asks for 20 when 13 are stored and expects all 13, each once. The call runs on its own
        // thread with a 10 s limit, so a call that never returns fails the test instead of hanging
        // it, and the daemon flag lets the JVM exit anyway.
        FutureTask<List<Artigo>> twenty = new FutureTask<>(() -> helper.getRandomArtigos(20));
        Thread thread = new Thread(twenty);
        thread.setDaemon(true);
        thread.start();
        // All 13 stored, each once.
        assertEquals(13, new HashSet<>(guids(twenty.get(10, TimeUnit.SECONDS))).size());
    }

    private Artigo seeded(int codArtigo) {
        // Reads the row straight from the DAO, so the object carries the stored flags and content
        // that tests then change.
        return new ArtigoDao(context).findById(codArtigo);
    }

    private ActivityController<ContentPostDetailActivity> open(Artigo artigo) {
        // A new activity each time, with the article serialised as the artigo extra, so changes
        // made to the object show up in the next screen opened.
        Intent intent = new Intent(context, ContentPostDetailActivity.class).putExtra("artigo", artigo);
        return Robolectric.buildActivity(ContentPostDetailActivity.class, intent).setup();
    }

    private static List<Integer> guids(List<Artigo> artigos) {
        List<Integer> guids = new ArrayList<>();
        for (Artigo a : artigos)
            guids.add(a.getGuid());
        return guids;
    }

    /** The text whose audio the player plays: the stand-in's file is a header line, then the text. */
    private static String playing(MediaPlayer player) throws Exception {
        // Reads the file at the player's source URI as UTF-8 and keeps what follows the first
        // newline.
        String audio = new String(Files.readAllBytes(new File(shadowOf(player).getSourceUri().getPath()).toPath()), UTF_8);
        return audio.substring(audio.indexOf('\n') + 1);
    }

    /** What Glide was last asked to draw in the view: the model of the request it keeps in the view's tag. */
    private static Object glideModel(View view) throws Exception {
        // The view's tag holds the request Glide set on it, and its private model field is read by
        // reflection. For the speak button the model is an icon id, for a card a URL or a File.
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** Whether the view or one inside it shows the text. */
    private static boolean shows(View view, String text) {
        // contentEquals compares the characters, so styled or spanned text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the looper's clock forward and runs the tasks due by then, such as the end of a
        // 1000 ms chunk.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
