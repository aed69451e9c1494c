/*
 * Drives the support-message flow against the test server. Each test registers a patient and adds
 * rows to the server's Mensagem table through message. It pulls them with
 * MensagemDao.fetchMensagens, using fetch to wait until the local table reaches an exact count,
 * and then builds the list and detail activities with Robolectric. Each activity is built from the
 * intent the previous one started, which next reads and checks. The main looper is idled after
 * every setup or click so that queued UI work has run before anything is asserted.
 */
package com.br.daldatia.mensagens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.br.daldatia.MainActivity;
import com.br.daldatia.R;
import com.br.daldatia.ServerTestBase;
import com.br.daldatia.activities.MessageDetailActivity;
import com.br.daldatia.activities.MessagesActivity;
import com.br.daldatia.data.MensagemDao;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.Message;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Support messages: MensagemDao.fetchMensagens stores what Mensagem_Manager gives the logged-in
 * patient; MessagesActivity (from MainActivity's menu) lists them and opens MessageDetailActivity.
 * The stand-in's data.json has messages 1, 2 and 4 for every patient and 3 for patient 5 only.
 */
public class MensagensTest extends ServerTestBase {

    @Test
    public void patientsTwoMessagesAreFetchedListedNewestFirstAndOneOpens() {
        // signUp's result is used as the patient code that every stored message must carry.
        int cod = signUp("Ana", "ana@exemplo.com", "segredo1");
        int consulta = message(cod, "2017-03-01", "<p>Sua consulta foi <b>confirmada</b>.</p>");
        int dica = message(cod, "2017-03-05", "<p>Olá, Ana! Veja as <i>dicas</i> da semana.</p>");

        // Five is exact: the two messages added above plus the three that every patient receives.
        fetch(5);
        List<Message> stored = new MensagemDao(context).getMensagens(false);
        // dica, dated 5 March, must come before consulta, dated 1 March, and both must come ahead
        // of the shared messages.
        assertEquals(codes(dica, consulta, 4, 2, 1), codes(stored)); // not patient 5's message 3
        for (Message m : stored)
            assertEquals(cod, m.getCodPaciente());

        // commit writes synchronously, unlike apply, so the flag is already stored when
        // MainActivity is built on the next line.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tutorialviewed", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_mensagens));
        // The list screen is built from the intent MainActivity actually started, so any extras it
        // carries reach MessagesActivity.
        MessagesActivity list = Robolectric.buildActivity(MessagesActivity.class, next(main, MessagesActivity.class)).setup().get();
        idle();
        // Five rows, matching what was stored, which is why the empty-list tip below stays hidden.
        assertEquals(5, recycler(list).getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.mensagensatendimentolista_fragment_tododiadica).getVisibility());
        View row = row(list, 0);
        // Month 2 is March because GregorianCalendar counts months from zero; the expected text
        // comes from the app's own formatter.
        assertEquals(DaldatiaUtils.formatCalendar(new GregorianCalendar(2017, 2, 5)), text(row, R.id.card_mensagematendimento_data));
        // The row shows the message with its HTML tags removed: <i>dicas</i> appears as plain
        // dicas.
        assertEquals("Olá, Ana! Veja as dicas da semana.", text(row, R.id.card_mensagematendimento_texto));
        assertEquals("Sua consulta foi confirmada.", text(row(list, 1), R.id.card_mensagematendimento_texto));

        row.performClick();
        idle();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, next(list, MessageDetailActivity.class)).setup().get();
        // The detail screen spells the date out in full, unlike the list row.
        assertEquals("05 de Março de 2017", text(detail.getWindow().getDecorView(), R.id.message_detail_data));
        // trim drops whitespace that rendering an HTML paragraph can leave at the ends of the
        // text.
        assertEquals("Olá, Ana! Veja as dicas da semana.", text(detail.getWindow().getDecorView(), R.id.message_detail_texto).trim());
    }

    @Test
    public void firstDownloadIsStoredReadLaterOnesUnreadAndATapMarksOneRead() {
        int cod = signUp("Ana", "ana@exemplo.com", "segredo1");
        // The first download holds the three shared messages, and all of them are expected to be
        // stored as read.
        fetch(3);
        for (Message m : new MensagemDao(context).getMensagens(false))
            assertTrue(m.isLida());

        int nova = message(cod, "2017-03-05", "Nova mensagem do suporte");
        // Four, not seven: the second fetch adds the new message without duplicating the three
        // already stored.
        fetch(4);
        List<Message> stored = new MensagemDao(context).getMensagens(false);
        assertEquals(codes(nova, 4, 2, 1), codes(stored));
        // A message arriving after the first download is stored unread.
        assertFalse(stored.get(0).isLida());
        assertEquals(cod, stored.get(0).getCodPaciente());

        MessagesActivity list = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, list.findViewById(R.id.mensagensatendimentolista_fragment_tododiadica).getVisibility());
        row(list, 0).performClick();
        idle();
        // A fresh DAO read shows that the tap wrote the read flag to the local table, not just to
        // the row view.
        assertTrue(new MensagemDao(context).getMensagens(false).get(0).isLida());
        Intent opened = next(list, MessageDetailActivity.class);
        // The tapped message travels to the detail screen as a Serializable extra under the key
        // mensagem.
        assertEquals(nova, ((Message) opened.getSerializableExtra("mensagem")).getCodMensagem());
    }

    @Test
    public void offlineNothingIsFetchedAndTheEmptyListShowsTheTip() {
        signUp("Ana", "ana@exemplo.com", "segredo1");
        goOffline();
        // Called directly instead of through fetch, because waiting for zero rows would succeed
        // before the call had done anything.
        new MensagemDao(context).fetchMensagens();

        MessagesActivity list = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        idle();
        assertEquals(0, recycler(list).getAdapter().getItemCount());
        // With no rows the tip becomes visible, the reverse of the two tests above.
        assertEquals(View.VISIBLE, list.findViewById(R.id.mensagensatendimentolista_fragment_tododiadica).getVisibility());
    }

    /** Stores a message on the stand-in for one patient; returns its code. */
    private int message(int codpaciente, String data, String texto) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("tipomensagem", 2);
        row.put("codpaciente", codpaciente);
        row.put("data", data);
        row.put("mensagem", texto);
        // insert returns the code the server gave the row, which the tests compare with
        // getCodMensagem.
        return server.store().insert("Mensagem", row);
    }

    /** Runs the fetch and waits until the local table holds this many messages. */
    private void fetch(final int total) {
        new MensagemDao(context).fetchMensagens();
        // Each poll queries the table through a new MensagemDao; if the count is never reached,
        // the wait does not succeed.
        waitUntil(() -> new MensagemDao(context).getMensagens(false).size() == total);
    }

    private static List<Integer> codes(Integer... codes) {
        return java.util.Arrays.asList(codes);
    }

    private static List<Integer> codes(List<Message> messages) {
        // Keeps the list order, so comparing two of these lists checks order as well as content.
        List<Integer> codes = new ArrayList<>();
        for (Message m : messages)
            codes.add(m.getCodMensagem());
        return codes;
    }

    private static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity consumes the intent it returns; checking the class name catches a
        // tap that opened the wrong screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static RecyclerView recycler(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.mensagensatendimentolista_fragment_recyclerview);
    }

    private static View row(Activity activity, int position) {
        // Only rows already laid out have a holder, so the position must be bound or this
        // dereferences null.
        return recycler(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including posted layout and adapter updates.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
