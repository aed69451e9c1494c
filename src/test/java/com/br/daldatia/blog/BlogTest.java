/*
 * These tests run the main activity under Robolectric against the test server from ServerTestBase.
 * They cover the Inspirar tab's post list: the first shuffled page, scrolling for more,
 * pull-to-refresh, and retry after a failed page. They also check that a post page stores a
 * reading-time record and later uploads it. openInspirar builds the activity, advances the main
 * looper past Home's delayed layout and waits for the list's adapter. codes then reads post codes
 * from that adapter, so tests can compare them as sets or as ordered lists.
 */
package com.br.daldatia.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.br.daldatia.MainActivity;
import com.br.daldatia.R;
import com.br.daldatia.ServerTestBase;
import com.br.daldatia.activities.BlogDetalheActivity;
import com.br.daldatia.adapter.BlogPostAdapter;
import com.br.daldatia.data.BlogKpiDao;
import com.br.daldatia.data.BlogPostService;
import com.br.daldatia.objects.BlogPost;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Issue 11: the Inspirar page of Home (BlogFragment), a blog post's page and its reading-time KPI. */
public class BlogTest extends ServerTestBase {

    /**
     * Set by openInspirar or directly by a test; tests read started intents and views from it.
     */
    private MainActivity activity;
    /** The web addresses Glide was asked to load, when a test records them. */
    private final List<String> imagens = new ArrayList<>();

    @After
    public void restoreGlide() {
        // Glide.get returns one process-wide instance, so recordImageAddresses' loader would
        // outlive its test. Registering the HTTP loader factory here puts normal loading back
        // before the next test.
        Glide.get(context).register(GlideUrl.class, InputStream.class, new HttpUrlGlideUrlLoader.Factory());
    }

    @Test
    public void theInspirarPageListsTheStandInsPostsAndATapOpensOne() {
        signUp("Ana Lima", "ana@example.com", "segredo1");
        // Registered before the list opens, so the image loads made while cards are first bound
        // are recorded too.
        recordImageAddresses();
        RecyclerView list = openInspirar();

        // The newest 15 of the stand-in's 22 posts, shuffled
        assertEquals(range(22, 8), new HashSet<>(codes(list)));
        // The first page is shuffled, so indexOf finds where post 12 landed. Scrolling there and
        // idling the looper makes the list bind a view holder at that position; without it,
        // findViewHolderForAdapterPosition can return null.
        int position = codes(list).indexOf(12);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals("Grupos de apoio: vale a pena?", text(card, R.id.blog_titulo_post));
        assertEquals("Equipe Daldatia", text(card, R.id.blog_nome_paciente));
        assertEquals("1 comentário", text(card, R.id.blog_qtde_comentarios));
        assertEquals("Leitura: 2 minutos", text(card, R.id.blog_tempo_leitura));
        assertEquals("172 leitores", text(card, R.id.blog_qtde_leitores));
        // The author's picture comes from the blog authors' folder (author 1 wrote post 12)
        assertTrue(imagens.toString(), imagens.stream().anyMatch(u -> u.startsWith("https://app.example/mobile_photos/blog/autor/1.jpg?")));

        // Past what the start opened (the tutorial)
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The loop above drained every intent queued so far, so the next getNextStartedActivity
        // returns what this tap started.
        card.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlogDetalheActivity.class.getName(), opened.getComponent().getClassName());
        // The activity is built from the intent the tap produced, so the page shows whatever post
        // that intent's extras carry.
        BlogDetalheActivity page = Robolectric.buildActivity(BlogDetalheActivity.class, opened).setup().get();
        assertEquals("Grupos de apoio: vale a pena?", text(page.getWindow().getDecorView(), R.id.blog_titulo_post));
        assertEquals("Equipe Daldatia", text(page.getWindow().getDecorView(), R.id.blog_nome_autor));
        assertEquals("1 comentário", text(page.getWindow().getDecorView(), R.id.blog_qtde_comentarios));
        assertEquals("172 leitores", text(page.getWindow().getDecorView(), R.id.blog_qtde_leitores));
    }

    @Test
    public void scrollingAddsThePostsBelowTheLowestListedOneAndARefreshShowsTheNewestInOrder() throws Exception {
        signUp("Ana Lima", "ana@example.com", "segredo1");
        RecyclerView list = openInspirar();
        // The first page is shuffled, so its lowest code, not its last entry, marks where the next
        // page starts.
        int lowestListed = java.util.Collections.min(codes(list));

        // A scroll far past the end reaches the bottom of the list and triggers the next page;
        // waitUntil then polls until more than 15 posts are listed.
        list.scrollBy(0, 100000);
        waitUntil(() -> codes(list).size() > 15);
        // The next page holds the posts below the lowest listed one (the first page is shuffled),
        // newest first, and no post is listed twice
        List<Integer> next = new ArrayList<>();
        // Worked case: the first page is 22 down to 8, so lowestListed is 8 and the expected next
        // page is 7 down to 1. The loop stops at code 1, giving seven posts, under the cap of 15.
        for (int cod = lowestListed - 1; cod >= 1 && next.size() < 15; cod--)
            next.add(cod);
        assertEquals(next, codes(list).subList(15, codes(list).size()));
        // The set and the list only have equal sizes when no code appears twice.
        assertEquals(codes(list).size(), new HashSet<>(codes(list)).size());

        // Row 22 is copied without its code, so the store assigns the next one; the assertion
        // below expects 23.
        Map<String, Object> novo = new LinkedHashMap<>(server.store().row("BlogPost", 22));
        novo.remove("codblogpost");
        novo.put("titulo", "Um novo começo");
        assertEquals(23, server.store().insert("BlogPost", novo));
        // A refresh is pulled from the top of the list
        list.scrollToPosition(0);
        // Idling lets the scroll to position 0 settle before the swipe.
        shadowOf(Looper.getMainLooper()).idle();
        pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.fragment_blog_swipe));
        // After a refresh the order is exact, not shuffled: 23 down to 9, fifteen codes.
        List<Integer> newest = new ArrayList<>();
        for (int cod = 23; cod > 8; cod--)
            newest.add(cod);
        waitUntil(() -> codes(list).equals(newest));
    }

    @Test
    public void timeOnAPostIsStoredThenUploadedWithTheTimeOfReadingAndDeleted() {
        int codPaciente = signUp("Ana Lima", "ana@example.com", "segredo1");
        // With Integer.MAX_VALUE as the first argument, the first post returned is 22, as
        // stored[0] confirms below.
        BlogPost post = new BlogPostService(context).fetchBlogPosts(Integer.MAX_VALUE, 1).get(0);
        // The default zone is process-wide, so it is saved here and restored in the finally block
        // to keep other tests unaffected.
        TimeZone zone = TimeZone.getDefault();
        String[] stored;
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:00"));
            Intent intent = new Intent(context, BlogDetalheActivity.class).putExtra("blogPost", post);
            // The page goes through a full lifecycle, ending in destroy; by then one reading row
            // for post 22 is stored locally.
            Robolectric.buildActivity(BlogDetalheActivity.class, intent).setup().pause().resume().pause().stop().destroy();
            stored = storedKpi();
            assertEquals("22", stored[0]);

            // A failed upload keeps the row for the next one
            serverUnreachable();
            // With the server unreachable the upload fails. The stored row keeps the same
            // DataCadastro, and the server's table stays empty.
            new BlogKpiDao(context).uploadBlogKpis();
            serverBack();
            assertEquals(stored[2], storedKpi()[2]);
            assertTrue(server.store().rows("BlogKPI").isEmpty());

            // The phone's zone changes before the upload, so the upload's time of day differs
            // from the reading's without waiting
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
            // Between GMT-03:00 and GMT+09:00 the clock differs by twelve hours. This upload runs
            // in the new zone, so a time taken at upload would not match the stored one.
            new BlogKpiDao(context).uploadBlogKpis();
        } finally {
            TimeZone.setDefault(zone);
        }
        Map<String, Object> sent = server.store().rows("BlogKPI").get(0);
        assertEquals(codPaciente, sent.get("codpaciente"));
        assertEquals("Ana Lima", sent.get("nomepaciente"));
        assertEquals(22, sent.get("codartigoblog"));
        assertEquals("Celebrar as pequenas vitórias", sent.get("tituloartigo"));
        assertEquals("Android", sent.get("sistemaoperacional"));
        // timespend and data match the stored row, so the upload sends the time recorded at
        // reading, not the time of sending.
        assertEquals(Integer.valueOf(stored[1]), sent.get("timespend"));
        assertEquals(stored[2], sent.get("data"));
        // Null means the row was deleted once the upload succeeded.
        assertNull(storedKpi());
    }

    @Test
    public void aPageThatFailsAfterLeavingHomeOffersRetryAndTheLoadingDialogClosesWithTheReply() {
        signUp("Ana Lima", "ana@example.com", "segredo1");
        RecyclerView list = openInspirar();
        // A retry builds a new adapter, which is detected by reference at the wait below.
        BlogPostAdapter before = (BlogPostAdapter) list.getAdapter();

        // The next page is asked for, and the user goes to another tab before it fails
        serverUnreachable();
        list.scrollBy(0, 100000);
        // Leaving Home through the bottom bar happens before the failing page reply arrives.
        activity.bottomBar.selectTabAtPosition(1, false);
        waitUntil(() -> alert("Falha no acesso a internet") != null);

        serverBack();
        // The server is back before the confirm button is pressed, so the retry it starts can
        // succeed.
        alert("Falha no acesso a internet").findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        SweetAlertDialog loading = alert("Carregando ...");
        assertNotNull(loading);
        waitUntil(() -> list.getAdapter() != before);
        // Retry loads the first page again, and its reply closes the loading dialog
        assertEquals(range(22, 8), new HashSet<>(codes(list)));
        // Once the retried first page has arrived, the loading dialog that the retry opened is no
        // longer showing.
        assertFalse(loading.isShowing());
    }

    @Test
    public void aRefreshAfterAFailedFirstLoadListsTheNewestPosts() throws Exception {
        signUp("Ana Lima", "ana@example.com", "segredo1");
        serverUnreachable();
        // openInspirar is not used here because it waits for an adapter, and none is set when the
        // first load fails.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.contentHolder.tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A real sleep gives the background request time to fail; the idle after it runs what the
        // failure posted to the main thread.
        Thread.sleep(1000); // the first load fails
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_blog_recycleview);
        assertNull(list.getAdapter());

        serverBack();
        pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.fragment_blog_swipe));
        waitUntil(() -> list.getAdapter() != null);
        List<Integer> newest = new ArrayList<>();
        // A refresh after the failure lists 22 down to 8 in exact order.
        for (int cod = 22; cod > 7; cod--)
            newest.add(cod);
        assertEquals(newest, codes(list));
    }

    /** Starts the app on Home and turns to the Inspirar page once its first page has arrived. */
    private RecyclerView openInspirar() {
        // Stored in the field so tests can read views and started intents from the same activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home slides in after half a second, and only then lays out its pages
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Tab 0 of contentHolder's tab layout is the Inspirar page.
        activity.contentHolder.tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_blog_recycleview);
        // Callers can read the adapter right after this returns, because the wait ends only once
        // it is set.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Returns codes in the adapter's order. The cast and field read need a non-null
     * BlogPostAdapter, so callers wait for one first.
     */
    private static List<Integer> codes(RecyclerView list) {
        List<Integer> codes = new ArrayList<>();
        for (BlogPost post : ((BlogPostAdapter) list.getAdapter()).blogPosts)
            codes.add(post.getCodBlogPost());
        return codes;
    }

    /**
     * Inclusive at both ends, counting down; range(22, 8) holds 15 codes.
     */
    private static HashSet<Integer> range(int from, int downTo) {
        HashSet<Integer> codes = new HashSet<>();
        for (int cod = from; cod >= downTo; cod--)
            codes.add(cod);
        return codes;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The SweetAlert dialog showing with this title, or null. */
    private static SweetAlertDialog alert(String title) {
        // The shown-dialogs list can still hold dialogs that were dismissed, so only dialogs still
        // showing are matched.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof SweetAlertDialog && title.equals(((SweetAlertDialog) d).getTitleText()))
                return (SweetAlertDialog) d;
        return null;
    }

    /** CodArtigoBlog, TimeSpend and DataCadastro of the one stored reading, or null when none. */
    private String[] storedKpi() {
        BlogKpiDao dao = new BlogKpiDao(context);
        // The raw query runs between useDatabase(1) and useDatabase(2), and the cursor is closed
        // before the second call.
        dao.useDatabase(1);
        Cursor c = dao.database.rawQuery("SELECT CodArtigoBlog, TimeSpend, DataCadastro FROM BlogKPI", null);
        String[] row = c.moveToNext() ? new String[]{c.getString(0), c.getString(1), c.getString(2)} : null;
        // Fails the test if more than one reading row is stored.
        assertFalse(c.moveToNext());
        c.close();
        dao.useDatabase(2);
        return row;
    }

    /** Glide records each web address it is asked for, and loads none of them. */
    private void recordImageAddresses() {
        // Each GlideUrl goes through this loader, which only records its address.
        Glide.get(context).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context c, GenericLoaderFactory factories) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl url, int width, int height) {
                        imagens.add(url.toStringUrl());
                        // With no fetcher returned, Glide gets no data to load, so no request goes
                        // out.
                        return null;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
