/*
 * Sends OneSignal push notifications to another user's player id, and keeps this device's own push
 * id in default shared preferences and in the local patient record. registerIdsListener feeds
 * saveUserIdPush. Until an id has been saved, getUserIdPush returns null and the self-send check
 * in both send methods lets every notification through. The remaining methods set OneSignal tags
 * as strings.
 */
package com.br.daldatia.ferramentas;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.br.daldatia.data.PacienteDao;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Gerencia as operações com a OneSignal - push notifications.
 */

public class PushManager {
    private Context context;


    public PushManager(Context context){
        this.context = context;
    }

    /**
     * Builds a single-recipient payload with the text under the "en" content key, codPost under
     * data "codpost" and an iOS badge increase of 1. It returns silently when the target is this
     * device's own saved id. Any exception while building or posting is swallowed, so the caller
     * gets no error signal.
     */
    public void sendPostNotification(String mensagem, String userIdPushDestino, int codPost){
        String userIdPush = getUserIdPush();

        if(userIdPush != null && userIdPush.equals(userIdPushDestino))
            return;

        try{
            // JSONObject.quote escapes the message and the target id, so quotes in user text
            // cannot break the payload; the single-quoted keys are accepted by the org.json
            // parser.
            JSONObject notification = new JSONObject("{'contents': {'en':"+JSONObject.quote(mensagem)+"}, " +
                    "'include_player_ids': " +
                        "["+JSONObject.quote(userIdPushDestino)+"], " +
                    "'data': {'codpost': "+codPost+"}, " +
                    "'ios_badgeType': 'Increase', " +
                    "'ios_badgeCount' : 1" +
                    "}");

            OneSignal.postNotification(notification, null);
        }catch(Exception ex){
            //Erro ao enviar PUSH
        }
    }

    /**
     * Same as sendPostNotification, except the data key is "coddiariopost" and it carries
     * codDiarioPost.
     */
    public void sendDiaryPostNotification(String mensagem, String userIdPushDestino, int codDiarioPost){
        String userIdPush = getUserIdPush();

        if(userIdPush != null && userIdPush.equals(userIdPushDestino))
            return;

        try{
            JSONObject notification = new JSONObject("{'contents': {'en':"+JSONObject.quote(mensagem)+"}, " +
                    "'include_player_ids': " +
                        "["+JSONObject.quote(userIdPushDestino)+"], " +
                    "'data': {'coddiariopost': "+codDiarioPost+"}, " +
                    "'ios_badgeType': 'Increase', " +
                    "'ios_badgeCount' : 1" +
                    "}");

            OneSignal.postNotification(notification, null);
        }catch(Exception ex){
            //Erro ao enviar PUSH
        }
    }

    /**
     * The handler runs when OneSignal reports its ids and stores only the player id (userId);
     * registrationId is not used.
     */
    public void registerIdsListener(){
        OneSignal
            .idsAvailable(new OneSignal.IdsAvailableHandler() {
                @Override
                public void idsAvailable(String userId, String registrationId) {
                    saveUserIdPush(userId);
                }
            });
    }

    /**
     * Writes the id to preferences synchronously with commit. It then updates the local patient's
     * push id only when it differs from the stored one, so repeated callbacks with the same id
     * cause no database write.
     */
    public void saveUserIdPush(String iduser){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("useridpush", iduser);
        editor.commit();

        PacienteDao pacienteDao = new PacienteDao(context);
        String pacienteUserIdpush = pacienteDao.getLocalPaciente().getUserIDPush();

        if(!iduser.equals(pacienteUserIdpush)){
            pacienteDao.updateUserIdPush(iduser);
        }
    }

    /**
     * Returns null when nothing has been saved under "useridpush".
     */
    public String getUserIdPush(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("useridpush", null);
    }

    /**
     * Tag values are the string form of the argument: true becomes "true", and 30 becomes "30".
     */
    public void sendPatientRegisteredTag(boolean patientRegistered){
        OneSignal.sendTag("pacientecadastrado", String.valueOf(patientRegistered));
    }

    public void sendInstallDaysTag(int installDays){
        OneSignal.sendTag("diasinstalacao", String.valueOf(installDays));
    }

    public void sendFirstPostTag(boolean firstPost){
        OneSignal.sendTag("primeiropost", String.valueOf(firstPost));
    }
}
