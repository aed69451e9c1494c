/*
 * Robolectric tests that drive the social profile screen against the test server from
 * ServerTestBase. Each test creates patients, either with signUp or straight in the server store,
 * then opens SocialPerfilActivity for one patient code, clicks its views, and checks both the
 * screen and the server's tables. Results that arrive later are awaited with waitUntil rather than
 * read at once. The assertions treat the patient signed up last, or logged in through PacienteDao,
 * as the one using the app, so the order of the signUp calls matters.
 */
package com.br.daldatia.socialperfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.br.daldatia.R;
import com.br.daldatia.ServerTestBase;
import com.br.daldatia.activities.SocialAlterarDescricaoActivity;
import com.br.daldatia.activities.SocialPerfilActivity;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.data.SocialWebService;
import com.br.daldatia.objects.Paciente;
import com.br.daldatia.objects.Seguidor;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.github.rockerhieu.emojicon.EmojiconEditText;

public class SocialPerfilActivityTest extends ServerTestBase {

    @Test
    public void followingAUserFromTheProfileStoresTheFollowerOnTheServerAndInTheLocalList() {
        // Ana gets one post before Bruno signs up; the assertions below treat Bruno, signed up
        // last, as the viewer who follows her.
        int ana = signUp("Ana", "ana@example.org", "segredo");
        new SocialWebService(context).insertPost(ana, "Hoje terminei a quimio!");
        int bruno = signUp("Bruno", "bruno@example.org", "segredo");

        SocialPerfilActivity perfil = open(ana);
        assertEquals("Ana", text(perfil, R.id.social_perfil_nome));
        // With one post loaded, the "no posts" notice must be hidden and the button must offer to
        // follow.
        assertEquals(1, posts(perfil).getAdapter().getItemCount());
        assertEquals(View.GONE, perfil.findViewById(R.id.social_perfil_naofezpost).getVisibility());
        assertEquals("seguir", text(perfil, R.id.social_perfil_seguir));

        perfil.findViewById(R.id.social_perfil_seguir).performClick();
        // The test waits for the label to change before it reads the server's Seguidor table.
        waitUntil(() -> text(perfil, R.id.social_perfil_seguir).equals("seguindo"));

        List<Map<String, Object>> seguidores = server.store().rows("Seguidor");
        // Exactly one row, with Bruno as follower and Ana as followed, confirms the direction of
        // the relation.
        assertEquals(1, seguidores.size());
        assertEquals(bruno, ((Number) seguidores.get(0).get("codpacienteseguidor")).intValue());
        assertEquals(ana, ((Number) seguidores.get(0).get("codpacienteseguido")).intValue());
        // the local list (seeded with another patient) is replaced by the server's
        waitUntil(() -> followedLocally().equals(Arrays.asList(ana)));
    }

    @Test
    public void unfollowingAUserWithoutPostsOrDescription() {
        int ana = signUp("Ana", "ana@example.org", "segredo");
        signUp("Bruno", "bruno@example.org", "segredo");
        // Following Ana locally before the screen opens makes it start in the seguindo state; she
        // has no posts and no description.
        new PacienteDao(context).followPaciente(ana);

        SocialPerfilActivity perfil = open(ana);
        // With zero posts the "no posts" notice is shown instead of the list.
        assertEquals(0, posts(perfil).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.social_perfil_naofezpost).getVisibility());
        // a visitor does not see an empty description
        assertEquals(View.GONE, perfil.findViewById(R.id.social_perfil_descricao).getVisibility());
        assertEquals("seguindo", text(perfil, R.id.social_perfil_seguir));

        perfil.findViewById(R.id.social_perfil_seguir).performClick();
        waitUntil(() -> text(perfil, R.id.social_perfil_seguir).equals("seguir"));

        // Unfollowing must delete the server row and also empty the cached list.
        assertTrue(server.store().rows("Seguidor").isEmpty());
        waitUntil(() -> followedLocally().isEmpty());
    }

    @Test
    public void theOwnerEditsTheDescriptionWhichIsShownOnReturnSavedLocallyAndSentByThePatientSync() {
        // a birth date with day > 12: the server writes it dd/MM/yyyy, the test device speaks "en"
        Map<String, Object> row = new HashMap<>();
        row.put("nome", "Bruno");
        row.put("email", "bruno@example.org");
        row.put("senha", "segredo");
        row.put("datanascimento", "1980-03-25");
        // Bruno goes straight into the server's Paciente table rather than through signUp, so that
        // his birth date can be set.
        int bruno = server.store().insert("Paciente", row);
        Paciente login = new Paciente();
        login.setEmail("bruno@example.org");
        login.setSenha("segredo");
        PacienteDao dao = new PacienteDao(context);
        // This test takes 0 as the result of a successful login; later reads of getLocalPaciente
        // rely on it.
        assertEquals(0, dao.loginPaciente(login));
        SocialPerfilActivity perfil = open(bruno);

        // Only the owner's profile is open here, so tapping the description starts the edit screen
        // for a result with request code 1.
        perfil.findViewById(R.id.social_perfil_descricao).performClick();
        ShadowActivity.IntentForResult started = shadowOf(perfil).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        // Robolectric does not launch the started activity, so the test builds it from the
        // captured intent.
        SocialAlterarDescricaoActivity alterar = Robolectric
                .buildActivity(SocialAlterarDescricaoActivity.class, started.intent).setup().get();
        EmojiconEditText texto = (EmojiconEditText) alterar.findViewById(R.id.social_alterardescricao_activity_texto);

        // empty text is refused: an error, nothing saved, nothing returned
        texto.setText("");
        alterar.findViewById(R.id.social_alterardescricao_activity_salvar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SweetAlertDialog.ERROR_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());
        assertFalse(alterar.isFinishing());
        assertNull(shadowOf(alterar).getResultIntent());
        // A refused save must not flag the patient as changed, so nothing would be synced.
        assertFalse(dao.hasPacienteChanged());

        texto.setText("Pai de dois, em remissão");
        alterar.findViewById(R.id.social_alterardescricao_activity_salvar).performClick();
        // Idling the main looper runs the work posted by the click before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alterar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(alterar).getResultCode());
        Intent result = shadowOf(alterar).getResultIntent();
        assertTrue(result.getBooleanExtra("sucesso", false));
        assertEquals("Pai de dois, em remissão", dao.getLocalPaciente().getDescricao());
        // A valid save finishes with RESULT_OK and sucesso true, stores the description locally,
        // and flags the patient for sync.
        assertTrue(dao.hasPacienteChanged());

        // The result is handed back with the original intent so that the profile shows the new
        // description.
        shadowOf(perfil).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("Pai de dois, em remissão", text(perfil, R.id.social_perfil_descricao));

        // syncPaciente sends the flagged patient: the server gets the description, the birth date
        // must come back unchanged as 1980-03-25, and the flag is cleared.
        dao.syncPaciente();
        assertEquals("Pai de dois, em remissão", server.store().row("Paciente", bruno).get("descricao"));
        assertEquals("1980-03-25", server.store().row("Paciente", bruno).get("datanascimento"));
        assertFalse(dao.hasPacienteChanged());
    }

    /**
     * Opens the profile through the codpaciente extra and returns only once the posts list has an
     * adapter, which the tests treat as loading being done.
     */
    private SocialPerfilActivity open(int codPaciente) {
        Intent intent = new Intent(context, SocialPerfilActivity.class).putExtra("codpaciente", codPaciente);
        SocialPerfilActivity perfil = Robolectric.buildActivity(SocialPerfilActivity.class, intent).setup().get();
        waitUntil(() -> posts(perfil).getAdapter() != null);
        return perfil;
    }

    private static RecyclerView posts(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.social_perfil_recycleposts);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Codes of the patients followed, in the order of SocialWebService's cache, so comparing with
     * a list also checks order.
     */
    private List<Integer> followedLocally() {
        List<Integer> codes = new ArrayList<>();
        for (Seguidor seguidor : new SocialWebService(context).getCachedFollowers())
            codes.add(seguidor.getCodPacienteSeguido());
        return codes;
    }
}
