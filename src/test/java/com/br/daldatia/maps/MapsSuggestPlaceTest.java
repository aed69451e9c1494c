/*
 * Drives the suggest-a-place screen against the stub server of ServerTestBase, checking the dialog
 * it shows and the mail that arrives in the server outbox. send builds a fresh screen each time
 * and clears ShadowDialog first, so the latest dialog always belongs to that send. waitForDialog
 * polls for the dialog when it depends on a network answer. The first test then points the service
 * at a dead address and finally goes offline, each time checking the error dialog and that no
 * further mail went out.
 */
package com.br.daldatia.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.br.daldatia.R;
import com.br.daldatia.ServerTestBase;
import com.br.daldatia.activities.MapsSuggestPlaceDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.Mail;

/** The suggest-a-place screen: the suggestion goes out as a mail through Email_Manager.sendEmail. */
public class MapsSuggestPlaceTest extends ServerTestBase {

    @Test
    public void theSuggestionIsMailedAndTheScreenSaysWhetherItWent() {
        int cod = signUp("Ana Souza", "ana@example.com", "segredo1");

        MapsSuggestPlaceDialogActivity screen = send("Hospital do Bairro <novo> & perto");
        SweetAlertDialog dialog = waitForDialog();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog.getAlerType());
        assertEquals("Confirmado!", dialog.getTitleText());

        List<Mail> outbox = server.outbox();
        assertEquals(1, outbox.size());
        Mail mail = outbox.get(0);
        assertEquals("atendimento@sanare.example", mail.recipient);
        assertEquals("Sanare - Combate ao Câncer - Sugestão de Local Android", mail.subject);
        assertTrue(mail.body, mail.body.contains("Nome: Ana Souza<br>CodPaciente: " + cod));
        // The suggestion is HTML-escaped in the body: < as &lt;, > as &gt;, & as &amp;.
        assertTrue(mail.body, mail.body.contains("Sugestão: Hospital do Bairro &lt;novo&gt; &amp; perto"));

        dialog.findViewById(R.id.confirm_button).performClick();
        idle();
        // Confirming the success dialog closes the screen.
        assertTrue(screen.isFinishing());

        // The service does not answer: the screen says so, instead of reporting success.
        System.setProperty("daldatia.serviceUrl", "http://127.0.0.1:1/webservice_app/services/");
        // The property set just above points later requests at a local port where nothing answers,
        // so this send ends in an error dialog.
        send("Clinica Nova");
        dialog = waitForDialog();
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlerType());
        assertEquals("Sem conexão", dialog.getTitleText());

        // No network at all: the same answer, at once.
        goOffline();
        send("Clinica Nova");
        // Offline, the dialog is already up after send's idle, so it is read without polling.
        dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sem conexão", dialog.getTitleText());
        // Neither failed send added a mail to the outbox.
        assertEquals(1, server.outbox().size());
    }

    @Test
    public void anEmptySuggestionIsRefusedAndTheScreenStays() {
        signUp("Ana Souza", "ana@example.com", "segredo1");

        // Whitespace-only text counts as empty.
        MapsSuggestPlaceDialogActivity screen = send("   ");
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlerType());
        assertEquals("Preencha as Informações", dialog.getTitleText());

        dialog.findViewById(R.id.confirm_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Dismissing the refusal keeps the screen open for another try.
        assertFalse(screen.isFinishing());
        assertTrue(server.outbox().isEmpty());
    }

    /** Opens the screen, types the text and taps send. */
    private MapsSuggestPlaceDialogActivity send(String text) {
        // Without this reset, a dialog from an earlier send could satisfy waitForDialog.
        ShadowDialog.reset();
        MapsSuggestPlaceDialogActivity screen =
                Robolectric.buildActivity(MapsSuggestPlaceDialogActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.maps_suggest_text)).setText(text);
        screen.findViewById(R.id.maps_suggest_place_send_dialog).performClick();
        idle();
        return screen;
    }

    private static SweetAlertDialog waitForDialog() {
        // The dialog appears only after the background request returns.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (SweetAlertDialog) dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
