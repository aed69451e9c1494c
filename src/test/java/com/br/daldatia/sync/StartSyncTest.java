/*
 * Robolectric tests for start-up and background work. The first test covers a MainActivity start
 * that pulls content from the test server and uploads pending local data. The second covers the
 * relationship ruler receiver, which tracks days since first access and arms itself again at boot,
 * and the third a database upgrade that must keep local data. OneSignal is replaced by
 * ShadowOneSignal, so the tags the ruler sends can be read back from its static map.
 */
package com.br.daldatia.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.br.daldatia.MainActivity;
import com.br.daldatia.ServerTestBase;
import com.br.daldatia.data.AlarmeDao;
import com.br.daldatia.data.ArtigoDao;
import com.br.daldatia.data.DiaryDao;
import com.br.daldatia.data.FerramentasKPIDao;
import com.br.daldatia.data.MensagemDao;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.data.VideoRepository;
import com.br.daldatia.ferramentas.AlarmeManager;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.ferramentas.ReguaRelacionamentoManager;
import com.br.daldatia.objects.Alarme;
import com.br.daldatia.objects.AlarmeHorario;
import com.br.daldatia.objects.FerramentasKPI;
import com.br.daldatia.objects.Paciente;
import com.br.daldatia.objects.RegistroDiario;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * instrumentedPackages makes Robolectric instrument the com.onesignal classes so that
 * ShadowOneSignal can take their place.
 */
@Config(shadows = ShadowOneSignal.class, instrumentedPackages = "com.onesignal")
public class StartSyncTest extends ServerTestBase {

    @Test
    public void aStartBringsTheServersNewsAndSendsThePatientsPendingData() {
        // Pending data is a diary record, an alarm at 8:00 and a birth date, with the patient
        // flagged as changed so the start has something to upload.
        signUp("Ana", "ana@teste.com", "segredo1");
        RegistroDiario registro = new RegistroDiario();
        registro.setTipoRegistro(2);
        new DiaryDao(context).insertDiary(registro);
        AlarmeManager.addAlarm(context, medicine(8));
        PacienteDao pacienteDao = new PacienteDao(context);
        Paciente paciente = pacienteDao.getLocalPaciente();
        paciente.setDataNascimento(java.sql.Date.valueOf("1980-05-17"));
        pacienteDao.saveLocalPaciente(paciente);
        pacienteDao.setPacienteAlterado(true);

        // setup runs the activity's lifecycle, which starts the exchange with the server checked
        // below.
        Robolectric.buildActivity(MainActivity.class).setup();

        // Articles and videos are asserted straight after setup; the three messages are awaited
        // with waitUntil.
        assertEquals(16, new ArtigoDao(context).getArtigos().size());
        assertFalse(new VideoRepository(context).getVideosFrom(0).isEmpty());
        waitUntil(() -> new MensagemDao(context).getMensagens(false).size() == 3);
        assertEquals(1, server.store().rows("RegistroDiario").size());
        assertEquals(1, server.store().rows("Alarme").size());
        // A positive codAlarme on the local alarm shows the code from the server was written back.
        assertTrue(new AlarmeDao(context).fetchAlarmes().get(0).getCodAlarme() > 0);
        // The Intercom user update is checked through the log, and must carry the birth date as
        // yyyy-MM-dd.
        assertTrue(ShadowLog.getLogsForTag("Intercom").stream().anyMatch(log ->
                log.msg.startsWith("updateUser") && log.msg.contains("data_nascimento=1980-05-17")));
    }

    @Test
    public void theRulerSendsTheDaysSinceFirstAccessAndIsArmedAgainAtBoot() {
        ReguaRelacionamentoManager regua = new ReguaRelacionamentoManager();
        // The first run, with no stored first-access date, records today in dashed form.
        regua.onReceive(context, new Intent("ACTION_INICIAR_REGUA"));
        String today = DaldatiaUtils.formatDateDashed(Calendar.getInstance());
        assertEquals(today, preference("data_primeiro_acesso"));

        // Moving the stored date three days back makes the next run send 3 as the diasinstalacao
        // tag.
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("data_primeiro_acesso", DaldatiaUtils.formatDateDashed(threeDaysAgo)).commit();
        regua.onReceive(context, new Intent("ACTION_INICIAR_REGUA"));
        assertEquals("3", ShadowOneSignal.tags.get("diasinstalacao"));

        // On boot the receiver must schedule an alarm repeating every 3600000 ms (one hour) whose
        // intent carries ACTION_INICIAR_REGUA back to it.
        regua.onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(3600000, alarm.getIntervalMs());
        assertEquals("ACTION_INICIAR_REGUA", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void anUpgradeKeepsAlarmsDiaryRecordsAndTheToolsFlags() {
        // Data the upgrade must keep: an alarm at 9:00, a diary record of type 3, and KPI flags
        // with two set true and online false; mapa is left at its default.
        AlarmeManager.addAlarm(context, medicine(9));
        RegistroDiario registro = new RegistroDiario();
        registro.setTipoRegistro(3);
        new DiaryDao(context).insertDiary(registro);
        FerramentasKPIDao kpiDao = new FerramentasKPIDao(context);
        FerramentasKPI kpi = kpiDao.readKpi();
        kpi.setRegistroDiario(true);
        kpi.setAlarme(true);
        kpi.setOnline(false);
        kpiDao.updateKpi(kpi);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("internal_database").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        // Writing version 8 into the file means the next helper that opens it sees an older schema
        // and runs its upgrade before the reads below.
        db.setVersion(8);
        db.close();

        // Each read after the upgrade checks one kept value, and mapa, never set, must still be
        // false.
        Alarme alarme = new AlarmeDao(context).fetchAlarmes().get(0);
        assertEquals(9, alarme.getAlarmeHorario().get(0).getHora());
        assertEquals(3, new DiaryDao(context).getDiaries().get(0).getTipoRegistro());
        kpi = kpiDao.readKpi();
        assertTrue(kpi.isRegistroDiario());
        assertTrue(kpi.isAlarme());
        assertFalse(kpi.isMapa());
        assertFalse(kpi.isOnline());
    }

    /**
     * Reads a string from the default preferences, or null when the key is absent.
     */
    private String preference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * Builds a medicine alarm that starts now with one time, at the given hour and minute 0; the
     * tests recognise the alarm later by that hour.
     */
    private static Alarme medicine(int hora) {
        Alarme alarme = new Alarme();
        alarme.setTipoAlarme(Alarme.MEDICAMENTO);
        alarme.setDescricao("Tamoxifeno");
        alarme.setDataInicio(new GregorianCalendar());
        alarme.setIntervaloDias(-1);
        AlarmeHorario horario = new AlarmeHorario();
        horario.setHora(hora);
        horario.setMinuto(0);
        alarme.getAlarmeHorario().add(horario);
        return alarme;
    }
}
