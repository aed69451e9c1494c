/*
 * Sends user identity, profile attributes and app events to Intercom. syncIntercomUser registers
 * the user, by patient code when PacienteDao returns one above zero and anonymously otherwise. It
 * then sends name, email, profile attributes and an avatar URL from ImageUrlBuilder. Each log
 * method sends one named event, usually with a small metadata map. The Context is used only to
 * open PacienteDao.
 */
package com.br.daldatia.ferramentas;

import android.content.Context;

import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.objects.Artigo;
import com.br.daldatia.objects.Paciente;
import com.br.daldatia.objects.RegistroDiario;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Map;

public class IntercomTracker {

    private Context context;

    public IntercomTracker(Context context) {
        this.context = context;
    }

    /**
     * Registration comes first, so the attribute update applies to the user just registered.
     */
    public void syncIntercomUser() {
        registerUserIdentity();
        updateUserAttributes();
    }

    public void logCommentPhoto(int codpost, String comentario) {
        Map<String, Object> metadata = new HashMap<>();

        metadata.put("codpost", codpost);
        metadata.put("comentario", comentario);

        Intercom.client().logEvent("comentar_foto", metadata);
    }

    public void logLikePhoto(int codpost) {
        Map<String, Object> metadata = new HashMap<>();

        metadata.put("codpost", codpost);

        Intercom.client().logEvent("curtir_foto", metadata);
    }

    public void logPublishPhoto(int codpost, String descricao) {
        Map<String, Object> metadata = new HashMap<>();

        metadata.put("codpost", codpost);
        metadata.put("descricao", descricao);

        Intercom.client().logEvent("publicar_foto", metadata);
    }

    public void logViewMap() {
        Intercom.client().logEvent("visualizar_mapa");
    }

    public void logArticleRead(Artigo artigo) {
        Map<String, Object> metadata = new HashMap<>();

        metadata.put("codartigo", artigo.getGuid());
        metadata.put("titulo", artigo.getTitulo());

        Intercom.client().logEvent("leitura_artigo", metadata);
    }

    public void logDailyRecord(RegistroDiario registro) {
        Map<String, Object> metadata = new HashMap<>();

        // Only types 1 to 4 get a label. Any other value still logs the event, but with empty
        // metadata.
        switch(registro.getTipoRegistro()) {
            case 1: metadata.put("tiporegistro", "Ótimo"); break;
            case 2: metadata.put("tiporegistro", "Bom"); break;
            case 3: metadata.put("tiporegistro", "Regular"); break;
            case 4: metadata.put("tiporegistro", "Ruim"); break;
        }

        Intercom.client().logEvent("registro_diario", metadata);
    }

    /**
     * Expects getLocalPaciente to return a patient, since its fields are read without a null check.
     * The avatar URL carries a timestamp, so it changes on every sync.
     */
    private void updateUserAttributes() {
        PacienteDao pDao = new PacienteDao(context);
        Paciente paciente = pDao.getLocalPaciente();

        Map<String, Object> user = new HashMap<>();

        user.put("name", paciente.getNome());
        user.put("email", paciente.getEmail());

        Map<String, Object> customAttributes = new HashMap<>();

        customAttributes.put("tipo_cadastro", paciente.getTipoCadastro());
        customAttributes.put("sexo", paciente.getSexo());
        customAttributes.put("pais", paciente.getPais());
        customAttributes.put("estado", paciente.getEstado());
        customAttributes.put("municipio", paciente.getMunicipio());
        customAttributes.put("telcelular", paciente.getTelCelular());

        // Birth date and description are optional and are left out when null, not sent as null
        // values.
        if(paciente.getDataNascimento() != null) {
            customAttributes.put("data_nascimento", paciente.getDataNascimento());
        }

        if(paciente.getDescricao() != null) {
            customAttributes.put("descricao", paciente.getDescricao());
        }

        Map<String, Object> avatar = new HashMap<>();
        avatar.put("type", "avatar");
        avatar.put("image_url", new ImageUrlBuilder().getProfileImageUrl(paciente.getCodPaciente()));

        user.put("custom_attributes", customAttributes);
        user.put("avatar", avatar);

        Intercom.client().updateUser(user);
    }

    private void registerUserIdentity() {
        PacienteDao pDao = new PacienteDao(context);
        int codPaciente = pDao.getCodPaciente();

        // A code of zero or below means no local patient, so the user is registered as
        // unidentified.
        if(codPaciente > 0) {
            Intercom.client().registerIdentifiedUser(new Registration().withUserId(codPaciente + ""));
        } else {
            Intercom.client().registerUnidentifiedUser();
        }
    }
}
