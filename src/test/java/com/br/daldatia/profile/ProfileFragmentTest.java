/*
 * Exercises the profile tab of MainActivity against the test server. openProfile builds
 * MainActivity, keeps its controller for later lifecycle steps and selects the tab; click, setText
 * and text then act on views found by id. The floating button switches the form between locked and
 * editable, and pressing it while editable validates and saves. The tests check the form, the rows
 * in PacienteDao and PacienteTipoCancerDao, the pending-change flag and, after explicit sync
 * calls, the server tables. The photo tests register PhoneMediaStore as the media provider, grant
 * the requested permissions by hand and feed the camera result back through the shadow activity.
 */
package com.br.daldatia.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.daldatia.MainActivity;
import com.br.daldatia.PhoneMediaStore;
import com.br.daldatia.R;
import com.br.daldatia.ServerTestBase;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.data.PacienteTipoCancerDao;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.fragments.ProfileFragment;
import com.br.daldatia.objects.PacienteTipoCancer;

import cn.pedant.SweetAlert.SweetAlertDialog;
import fr.ganfra.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * controller and main are set only by openProfile, so every helper that uses them must run after
 * it.
 */
public class ProfileFragmentTest extends ServerTestBase {

    /**
     * Kept so a test can pause and resume MainActivity around a delivered activity result.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Test
    public void unlockingEditingTheNameAndTwoCancerTypesAndSavingStoresThemAndThePatientSyncSendsThem() {
        int ana = signUp("Ana", "ana@example.org", "segredo");
        openProfile();
        assertEquals("Ana", text(R.id.edit_nome));
        // The name field stays locked until the floating button is pressed.
        assertFalse(main.findViewById(R.id.edit_nome).isEnabled());

        click(R.id.floating_button);
        assertTrue(main.findViewById(R.id.edit_nome).isEnabled());
        // Lower case and a trailing space are deliberate: the name is stored trimmed but still in
        // lower case, while the header shows it capitalised.
        setText(R.id.edit_nome, "ana souza ");
        setText(R.id.tipo_cancer_textview, "Mama");
        // Adds a second cancer-type row; cancerFields returns the fields in order, so index 1 is
        // the new one.
        click(R.id.txt_adicionar_tipo_cancer);
        cancerFields().get(1).setText("Pulmão");
        click(R.id.floating_button);

        assertFalse(main.findViewById(R.id.edit_nome).isEnabled());
        assertEquals("Ana Souza", text(R.id.txtNomeUsuario));
        assertEquals("Cadastro atualizado", latestAlert().getTitleText());
        PacienteDao pacienteDao = new PacienteDao(context);
        assertEquals("ana souza", pacienteDao.getLocalPaciente().getNome());
        // Both typed descriptions were matched to type codes and stored in the order they were
        // entered.
        assertEquals("[12 Mama, 19 Pulmão]", cancerTypes(new PacienteTipoCancerDao(context).getAllPacienteTipoCancer()));
        // The save marks the local patient as changed; the sync below must clear this flag.
        assertTrue(pacienteDao.hasPacienteChanged());

        // the start sync's two steps
        pacienteDao.syncPaciente();
        new PacienteTipoCancerDao(context).uploadPacienteTipoCancer();
        // The server now holds the trimmed name, and the flag turning false shows that
        // syncPaciente reset it after sending.
        assertEquals("ana souza", server.store().row("Paciente", ana).get("nome"));
        assertFalse(pacienteDao.hasPacienteChanged());
        // The assertions expect the rows in the order the types were entered: Mama first, then
        // Pulmão.
        List<Map<String, Object>> tipos = server.store().rows("PacienteTipoCancer");
        assertEquals(2, tipos.size());
        assertEquals(ana, ((Number) tipos.get(0).get("codpaciente")).intValue());
        assertEquals(12, ((Number) tipos.get(0).get("codtipocancer")).intValue());
        assertEquals("Mama", tipos.get(0).get("descricao"));
        assertEquals(19, ((Number) tipos.get(1).get("codtipocancer")).intValue());

        // back from another tab, each field shows its own stored type, and saving again keeps both
        main.bottomBar.selectTabAtPosition(2, false);
        // Idling after each tab switch lets the fragment transaction run, so the profile fragment
        // is shown again with its stored data.
        shadowOf(Looper.getMainLooper()).idle();
        main.bottomBar.selectTabAtPosition(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (TextView field : cancerFields())
            shown.add(field.getText().toString());
        assertEquals("[Mama, Pulmão]", shown.toString());
        // Unlock and save again without changes; the same two rows must remain, neither duplicated
        // nor dropped.
        click(R.id.floating_button);
        click(R.id.floating_button);
        assertEquals("[12 Mama, 19 Pulmão]", cancerTypes(new PacienteTipoCancerDao(context).getAllPacienteTipoCancer()));
    }

    @Test
    public void savingRefusesAnEmptyNameEmailOrPasswordNoProfileTypeAndAnUnknownCancerType() {
        signUp("Ana", "ana@example.org", "segredo");
        openProfile();
        // Unlocked once; each later press tries to save, and because every attempt below fails
        // validation the form stays open.
        click(R.id.floating_button);

        // A name of only spaces counts as empty.
        setText(R.id.edit_nome, "  ");
        click(R.id.floating_button);
        assertEquals("Preencha os dados corretamente", layoutError(R.id.layout_name));
        setText(R.id.edit_nome, "Ana Souza");

        setText(R.id.edit_email, "");
        click(R.id.floating_button);
        // The name error is cleared on the next attempt, so only the field that currently fails
        // shows an error.
        assertNull(layoutError(R.id.layout_name));
        assertEquals("Preencha os dados corretamente", layoutError(R.id.layout_email));
        setText(R.id.edit_email, "ana@example.org");

        setText(R.id.edit_password, "");
        click(R.id.floating_button);
        assertEquals("Preencha os dados corretamente", layoutError(R.id.layout_input_password));
        setText(R.id.edit_password, "segredo");

        MaterialSpinner perfil = (MaterialSpinner) main.findViewById(R.id.perfil_cadastro);
        // Position 0 of the profile spinner is the state with no type chosen, as the guest test
        // shows.
        perfil.setSelection(0);
        click(R.id.floating_button);
        assertEquals("Preencha os dados corretamente", perfil.getError());
        perfil.setSelection(1);

        // Pulmao without the accent matches no known type, so saving is refused with an alert
        // instead of a field error.
        setText(R.id.tipo_cancer_textview, "Pulmao");
        click(R.id.floating_button);
        assertNull(perfil.getError());
        assertEquals("Registro inválido", latestAlert().getTitleText());

        // nothing was saved and the form is still open
        assertTrue(main.findViewById(R.id.edit_nome).isEnabled());
        // None of the refused saves touched the local name, the stored types or the change flag.
        assertEquals("Ana", new PacienteDao(context).getLocalPaciente().getNome());
        assertTrue(new PacienteTipoCancerDao(context).getAllPacienteTipoCancer().isEmpty());
        assertFalse(new PacienteDao(context).hasPacienteChanged());
    }

    @Test
    public void aChangedEmailIsCheckedOnTheServerRefusedWhenTakenAndSavedLowerCaseWhenFree() {
        signUp("Bruno", "bruno@example.org", "segredo");
        // Bruno signs up first so that his address already exists on the server; Ana signs up last
        // and is the local patient.
        signUp("Ana", "ana@example.org", "segredo");
        openProfile();
        click(R.id.floating_button);

        // Only the capitals differ from Bruno's address, so being refused as a duplicate shows
        // that the check ignores case.
        setText(R.id.edit_email, "Bruno@Example.org");
        click(R.id.floating_button);
        // The check needs a reply from the server, so the test polls for the alert instead of
        // asserting at once.
        waitUntil(() -> latestAlert() != null && "E-mail duplicado".equals(latestAlert().getTitleText()));
        // On refusal the field goes back to the saved address and stays editable.
        assertEquals("ana@example.org", text(R.id.edit_email));
        assertTrue(main.findViewById(R.id.edit_email).isEnabled());
        assertEquals("ana@example.org", new PacienteDao(context).getLocalPaciente().getEmail());

        // The leading space and the capitals are both removed before the address is stored.
        setText(R.id.edit_email, " Ana.Souza@Example.org");
        click(R.id.floating_button);
        waitUntil(() -> latestAlert() != null && "Cadastro atualizado".equals(latestAlert().getTitleText()));
        assertFalse(main.findViewById(R.id.edit_email).isEnabled());
        assertEquals("ana.souza@example.org", new PacienteDao(context).getLocalPaciente().getEmail());

        // without a network the check cannot be made, and nothing is saved
        click(R.id.floating_button);
        // The network is cut only after unlocking, so the lock press itself needs no connection.
        goOffline();
        setText(R.id.edit_email, "ana@example.org");
        click(R.id.floating_button);
        waitUntil(() -> latestAlert() != null && "Sem conexão".equals(latestAlert().getTitleText()));
        // Without a connection the field goes back to the saved address, just as it does for a
        // duplicate.
        assertEquals("ana.souza@example.org", text(R.id.edit_email));
        assertEquals("ana.souza@example.org", new PacienteDao(context).getLocalPaciente().getEmail());
    }

    @Test
    public void theMedalIsAwardedWhenSavingTheFirstCancerTypeOfAPatientWithAPhoto() throws IOException {
        signUp("Ana", "ana@example.org", "segredo");
        // Three bytes are enough here: the test only needs a file at the profile-photo path before
        // the profile opens.
        write(DaldatiaUtils.createDaldatiaFile("Perfil", "perfil", ".jpg", false), new byte[] {1, 2, 3});
        openProfile();
        // A photo alone, with no cancer type yet, leaves the novice medal.
        assertEquals("perfil novato", text(R.id.medalha_descricao));

        click(R.id.floating_button);
        setText(R.id.tipo_cancer_textview, "Mama");
        click(R.id.floating_button);

        // Saving the first type while a photo exists upgrades the description and sets the stored
        // medal flag.
        assertEquals("perfil completo", text(R.id.medalha_descricao));
        assertTrue(new PacienteDao(context).getLocalPaciente().isMedalha());
    }

    @Test
    public void aGuestOpensTheTabWithNoProfileTypeChosen() {
        // Without signUp there is no local patient, so the form opens empty with spinner position
        // 0.
        openProfile();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ProfileFragment);
        assertEquals(0, ((MaterialSpinner) main.findViewById(R.id.perfil_cadastro)).getSelectedItemPosition());
        assertEquals("", text(R.id.edit_nome));
    }

    @Test
    public void aPhotoFromTheCameraIsShownAndUploaded() throws IOException {
        int ana = signUp("Ana", "ana@example.org", "segredo");
        // Registers PhoneMediaStore under the MediaStore authority so that media calls made during
        // the camera flow resolve in the test.
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        openProfile();

        click(R.id.profile_image);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the chooser dialog is the camera option.
        options.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // the camera and the storage are asked for first
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                asked.requestedPermissions);
        // Robolectric shows no permission dialog, so the grant is made on the shadow application
        // and the result is delivered by hand.
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 12 by 10 JPEG, so the size of the bitmap shown later proves that this photo is
        // the one displayed.
        Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] photo = jpeg.toByteArray();
        // The camera is expected to write to the file named by EXTRA_OUTPUT, so the test writes
        // the bytes there itself.
        write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), photo);
        // Pausing before the result and resuming after it follows the lifecycle of returning from
        // the camera.
        controller.pause();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        // copied into the profile photo, shown (in place of the 64 x 64 "no photo" picture) and sent
        File perfil = DaldatiaUtils.createDaldatiaFile("Perfil", "perfil", ".jpg", false);
        // Equal byte for byte, so the photo was copied without being re-encoded.
        assertArrayEquals(photo, Files.readAllBytes(perfil.toPath()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.profile_image)).getDrawable()).getBitmap();
        assertEquals(12, shown.getWidth());
        assertEquals(10, shown.getHeight());
        // The upload finishes after the screen updates, so the server row is polled until its foto
        // column is set.
        waitUntil(() -> server.store().row("Paciente", ana).get("foto") != null);
        assertArrayEquals(photo, (byte[]) server.store().row("Paciente", ana).get("foto"));
    }

    @Test
    public void cancellingTheCameraKeepsTheProfilePhoto() throws IOException {
        signUp("Ana", "ana@example.org", "segredo");
        File perfil = DaldatiaUtils.createDaldatiaFile("Perfil", "perfil", ".jpg", false);
        write(perfil, new byte[] {1, 2, 3});
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        openProfile();

        click(R.id.profile_image);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled capture must leave the existing profile file unchanged.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);

        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(perfil.toPath()));
    }

    /* ---- helpers ---- */

    private void openProfile() {
        // setup runs create, start and resume, then the first layout.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 3 is the profile tab, as the guest test confirms by checking the fragment's
        // type.
        main.bottomBar.selectTabAtPosition(3, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling after each click lets posted work finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setText(int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The cancer-type fields, in order. */
    private List<TextView> cancerFields() {
        List<TextView> fields = new ArrayList<>();
        // Each child of linear_tipos_cancer is a row that may or may not hold a type field; rows
        // without one are skipped.
        ViewGroup container = (ViewGroup) main.findViewById(R.id.linear_tipos_cancer);
        for (int i = 0; i < container.getChildCount(); i++) {
            View field = container.getChildAt(i).findViewById(R.id.tipo_cancer_textview);
            if (field != null)
                fields.add((TextView) field);
        }
        return fields;
    }

    private CharSequence layoutError(int id) {
        // Null means the layout currently shows no error.
        return ((TextInputLayout) main.findViewById(id)).getError();
    }

    private static SweetAlertDialog latestAlert() {
        // Returns null when the latest dialog is of another kind, such as the photo chooser, so
        // polling lambdas can test for null.
        return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                ? (SweetAlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static String cancerTypes(ArrayList<PacienteTipoCancer> tipos) {
        List<String> out = new ArrayList<>();
        for (PacienteTipoCancer tipo : tipos)
            out.add(tipo.getCodTipoCancer() + " " + tipo.getDescricao());
        return out.toString();
    }

    private static void write(File file, byte[] bytes) throws IOException {
        // try-with-resources closes the file even when the write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
