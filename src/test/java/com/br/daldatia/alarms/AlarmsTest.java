/*
 * Drives the reminder feature end to end under Robolectric. Tests build and click the list and
 * form activities, or call AlarmeManager's static add, update and remove directly to set up state.
 * Results are checked in three places: rows read back through AlarmeDao, the PendingIntents
 * recorded by the shadow AlarmManager, and the notifications posted when those alarms are fired by
 * hand. After each click or broadcast a test calls idle(), because queued work and fragment
 * changes run only when the main looper is run. The reflective reset in the @Before method has to
 * run before anything touches AlarmeManager.
 */
package com.br.daldatia.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.br.daldatia.MainActivity;
import com.br.daldatia.R;
import com.br.daldatia.ServerTestBase;
import com.br.daldatia.activities.AlarmActivity;
import com.br.daldatia.activities.AlarmDetalheActivity;
import com.br.daldatia.data.AlarmeDao;
import com.br.daldatia.ferramentas.AlarmeManager;
import com.br.daldatia.fragments.AlarmMedicineFragment;
import com.br.daldatia.fragments.AlarmScheduleFragment;
import com.br.daldatia.objects.Alarme;
import com.br.daldatia.objects.AlarmeHorario;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import fr.ganfra.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/** Reminders: the list and form screens, the system alarms, their notifications and the sync. */
public class AlarmsTest extends ServerTestBase {

    /**
     * The AlarmManager of the current test's application, read fresh before each test; its shadow
     * is what systemAlarms() lists and fireAlarm works on.
     */
    private AlarmManager alarmManager;

    /**
     * Nulls the cached field so AlarmeManager's next use looks up this test's service. Without
     * this, alarms set by the app could go to an earlier test's manager, where
     * shadowOf(alarmManager) never looks.
     */
    @Before
    public void freshAlarmManager() throws Exception {
        // AlarmeManager keeps its AlarmManager in a static field; each test has a new application
        Field field = AlarmeManager.class.getDeclaredField("alarmManager");
        field.setAccessible(true);
        // The field is static, so null stands for the instance argument too. getDeclaredField
        // throws if the field is renamed, which fails every test here at setup.
        field.set(null, null);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Follows the whole user path: sign up, open the tools tab, pick the tool that opens the
     * reminder list, then add a medicine taken three times a day. Three doses get the default
     * times 07:00, 15:00 and 23:00, eight hours apart. Each system alarm is set three minutes
     * before its stored time, so 07:00 is armed at 06:57.
     */
    @Test
    public void aMedicineAlarmWithThreeTimesMadeOnTheScreenSetsThreeSystemAlarms() {
        signUp("Ana", "ana@teste.com", "segredo1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the third tab without animation; idle() then lets its fragment attach so the
        // tools RecyclerView can be found.
        main.bottomBar.selectTabAtPosition(2, false);
        idle();
        RecyclerView tools = (RecyclerView) main.findViewById(R.id.fragment_tools_recycleview);
        // Adapter position 1 is the tool that opens AlarmActivity, as next() asserts just below.
        tools.findViewHolderForAdapterPosition(1).itemView.performClick();
        ActivityController<AlarmActivity> list = next(main, AlarmActivity.class);
        // With nothing stored, the list shows its empty-state layout.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.layout_sem_medicamento).getVisibility());

        list.get().findViewById(R.id.btn_add_medicamento).performClick();
        AlarmDetalheActivity form = next(list.get(), AlarmDetalheActivity.class).get();
        fillMedicine(form, "Tamoxifeno", 3);
        save(form);

        assertTrue(form.isFinishing());
        List<ScheduledAlarm> set = systemAlarms();
        assertEquals(3, set.size());
        List<String> triggers = new ArrayList<>();
        for (ScheduledAlarm alarm : set) {
            assertEquals("MEDICAMENTO", action(alarm));
            triggers.add(hhmm(alarm.triggerAtTime));
        }
        assertTrue(triggers.containsAll(Arrays.asList("06:57", "14:57", "22:57")));
        Alarme stored = onlyAlarm();
        // A negative code marks an alarm made on the phone and not yet synced. The sync test shows
        // the server keeps that code in codalarmeapp.
        assertTrue(stored.getCodAlarme() < 0);
        assertEquals(Arrays.asList("07:00", "15:00", "23:00"), times(stored));

        // The test expects a pause and resume of the same activity to show the new row, with no
        // new activity built.
        list.pause().resume();
        idle();
        assertEquals(1, rows(list.get()).getAdapter().getItemCount());
        assertEquals("Tamoxifeno", rowTitle(list.get(), 0));
    }

    /**
     * A guest, with no sign-up, who presses add gets a dialog instead of the form. Confirming the
     * dialog stores acao_novo_alarme as ultima_acao_introducao in the default preferences. The
     * form then rejects each field in turn: an empty description, a type left on its hint, and a
     * dose count left on its hint. Nothing is stored and no system alarm is set.
     */
    @Test
    public void theFormRefusesAGuestAMissingTypeDescriptionOrDoseCount() {
        AlarmActivity list = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        list.findViewById(R.id.btn_add_medicamento).performClick();
        idle();
        // Null: pressing add started no activity for a guest.
        assertNull(shadowOf(list).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals("acao_novo_alarme", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("ultima_acao_introducao", null));

        AlarmDetalheActivity form = Robolectric.buildActivity(AlarmDetalheActivity.class).setup().get();
        idle();
        TextView description = (TextView) form.findViewById(R.id.text_descricao);
        save(form);
        // An empty description is flagged by turning its hint the error colour, not by setError.
        assertEquals(ContextCompat.getColor(context, R.color.error_color), description.getCurrentHintTextColor());

        MaterialSpinner type = (MaterialSpinner) form.findViewById(R.id.tipo_alarme);
        // Row 0 of the type spinner is its hint, so this leaves the type unchosen.
        type.setSelection(0);
        idle();
        description.setText("Tamoxifeno");
        save(form);
        assertNotNull(type.getError());

        // Row 1 is medicine, whose fragment fills horario_alarme_conteiner; its dose spinner still
        // sits on the hint row.
        type.setSelection(1);
        idle();
        save(form);
        assertNotNull(medicine(form).reminderSpinner.getError());

        assertFalse(form.isFinishing());
        assertTrue(new AlarmeDao(context).fetchAlarmes().isEmpty());
        assertTrue(systemAlarms().isEmpty());
    }

    /**
     * Row 2 of the type spinner is exam, which puts an AlarmScheduleFragment in the same
     * container. Cancelling the date picker must not go on to the time picker and leaves the field
     * empty. OK on a date opens the time picker, and OK there writes the combined text. For
     * example, a date three days ahead at 10:30 is stored with that day and armed at 07:27 the
     * same day (10:30 minus 183 minutes).
     */
    @Test
    public void anExamNeedsADateAndCancellingTheDatePickerAsksForNoTime() {
        AlarmDetalheActivity form = Robolectric.buildActivity(AlarmDetalheActivity.class).setup().get();
        idle();
        ((MaterialSpinner) form.findViewById(R.id.tipo_alarme)).setSelection(2);
        idle();
        ((TextView) form.findViewById(R.id.text_descricao)).setText("Hemograma");
        AlarmScheduleFragment exam = (AlarmScheduleFragment) form.getSupportFragmentManager()
                .findFragmentById(R.id.horario_alarme_conteiner);
        save(form);
        // The date field is flagged the same way as the description, by the hint colour.
        assertEquals(ContextCompat.getColor(context, R.color.error_color), exam.dateText.getCurrentHintTextColor());
        assertTrue(new AlarmeDao(context).fetchAlarmes().isEmpty());

        exam.dateText.performClick();
        idle();
        // The pickers are framework fragments found by the library's tags, so they are reached
        // through getFragmentManager and not the support manager.
        clickPicker(form, "Datepickerdialog", com.wdullaer.materialdatetimepicker.R.id.cancel);
        assertNull(form.getFragmentManager().findFragmentByTag("Timepickerdialog"));
        assertEquals("", exam.dateText.getText().toString());

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        exam.dateText.performClick();
        idle();
        ((DatePickerDialog) form.getFragmentManager().findFragmentByTag("Datepickerdialog"))
                .onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        clickPicker(form, "Datepickerdialog", com.wdullaer.materialdatetimepicker.R.id.ok);
        Fragment timePicker = form.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) timePicker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker))
                .setTime(new Timepoint(10, 30, 0));
        clickPicker(form, "Timepickerdialog", com.wdullaer.materialdatetimepicker.R.id.ok);
        // Calendar.MONTH counts from zero, hence the +1 in the expected text.
        assertEquals(String.format("%02d/%02d/%04d às 10:30 horas", day.get(Calendar.DAY_OF_MONTH),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR)), exam.dateText.getText().toString());
        save(form);

        Alarme stored = onlyAlarm();
        assertEquals(Alarme.EXAME, stored.getTipoAlarme());
        // Comparing day of year and year leaves out the time part, which holds 10:30.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), stored.getDataInicio().get(Calendar.DAY_OF_YEAR));
        assertEquals(day.get(Calendar.YEAR), stored.getDataInicio().get(Calendar.YEAR));
        // more than three hours ahead: rung three hours (and three minutes) before
        Calendar ring = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH), 10, 30);
        ring.add(Calendar.MINUTE, -183);
        assertEquals(1, systemAlarms().size());
        assertEquals(ring.getTimeInMillis(), systemAlarms().get(0).triggerAtTime);
    }

    /**
     * An alarm with the times 09:10 and 21:15 is added through AlarmeManager and opened with the
     * row's Alterar option. The form shows the stored times instead of the defaults and locks the
     * type. Saving it unchanged keeps both times. When it is reopened with one dose chosen, the
     * same code stays but the times become the one-dose default, 08:00, and only one system alarm
     * is left.
     */
    @Test
    public void editingShowsAndKeepsTheStoredTimesAndLoweringTheDosesDropsTheRemovedTimeWithItsSystemAlarm() {
        Alarme twoDoses = alarme(Alarme.MEDICAMENTO, "Tamoxifeno", Calendar.getInstance(), 9, 10);
        twoDoses.getAlarmeHorario().add(horario(21, 15));
        AlarmeManager.addAlarm(context, twoDoses);
        // Kept so the last part can show that the edit updates in place and inserts no new alarm.
        int code = onlyAlarm().getCodAlarme();
        ActivityController<AlarmActivity> list = Robolectric.buildActivity(AlarmActivity.class).setup();
        chooseOption(list.get(), 0, 0);
        AlarmDetalheActivity form = next(list.get(), AlarmDetalheActivity.class).get();
        assertEquals("Alterar Alarme", ((TextView) form.findViewById(R.id.btn_add_medicamento)).getText().toString());
        assertEquals("Tamoxifeno", ((TextView) form.findViewById(R.id.text_descricao)).getText().toString());
        // The type cannot change on an edit.
        assertFalse(form.findViewById(R.id.tipo_alarme).isEnabled());
        AlarmMedicineFragment medicine = medicine(form);
        assertEquals("Duas vezes ao dia", medicine.reminderSpinner.getSelectedItem());
        assertEquals("09:10 horas", ((TextView) medicine.view.findViewById(R.id.hora_1)).getText().toString());
        assertEquals("21:15 horas", ((TextView) medicine.view.findViewById(R.id.hora_2)).getText().toString());
        save(form);
        assertEquals(Arrays.asList("09:10", "21:15"), times(onlyAlarm()));

        list.pause().resume();
        idle();
        chooseOption(list.get(), 0, 0);
        form = next(list.get(), AlarmDetalheActivity.class).get();
        // Row 1 of the reminder spinner is once a day.
        medicine(form).reminderSpinner.setSelection(1);
        idle();
        save(form);

        // the time left out of the list is deleted with its system alarm
        Alarme stored = onlyAlarm();
        assertEquals(code, stored.getCodAlarme());
        assertEquals(Arrays.asList("08:00"), times(stored));
        assertEquals(1, systemAlarms().size());
    }

    /**
     * The first alarm is updated after a second alarm exists, so its time row is written again;
     * then a third alarm is added and removed. If the time written again had shared a code with
     * another row, removing the third alarm's time would also take that time. The loop checks that
     * both remaining alarms still have their one time.
     */
    @Test
    public void aTimeStoredAfterAnEditTakesACodeOfItsOwnSoRemovingItsAlarmKeepsTheOthersTimes() {
        Alarme edited = alarme(Alarme.MEDICAMENTO, "Tamoxifeno", Calendar.getInstance(), 8, 0);
        AlarmeManager.addAlarm(context, edited);
        AlarmeManager.addAlarm(context, alarme(Alarme.MEDICAMENTO, "Vitamina D", Calendar.getInstance(), 9, 0));
        AlarmeManager.updateAlarm(context, edited);
        Alarme added = alarme(Alarme.MEDICAMENTO, "Ácido fólico", Calendar.getInstance(), 10, 0);
        AlarmeManager.addAlarm(context, added);
        AlarmeManager.removeAlarm(context, added);

        List<Alarme> stored = new AlarmeDao(context).fetchAlarmes();
        assertEquals(2, stored.size());
        for (Alarme alarme : stored)
            assertEquals(1, alarme.getAlarmeHorario().size());
    }

    /**
     * Two medicines are saved through the form, with one and two doses. Row order is not fixed, so
     * the Vitamina D row is found by its title before option 1, Excluir, is chosen. The other
     * alarm must stay with its two times (08:00 and 20:00), and both of its system alarms must
     * stay armed.
     */
    @Test
    public void removingARowCancelsItsSystemAlarmsAndKeepsTheOtherAlarm() {
        saveMedicine("Vitamina D", 1);
        saveMedicine("Tamoxifeno", 2);
        AlarmActivity list = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        idle();
        int row = rowTitle(list, 0).equals("Vitamina D") ? 0 : 1;
        chooseOption(list, row, 1);

        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertEquals("Tamoxifeno", rowTitle(list, 0));
        Alarme left = onlyAlarm();
        assertEquals("Tamoxifeno", left.getDescricao());
        assertEquals(Arrays.asList("08:00", "20:00"), times(left));
        assertEquals(2, systemAlarms().size());
        for (ScheduledAlarm alarm : systemAlarms()) {
            // Each reminder PendingIntent carries the Alarme serialised under the alarme extra, so
            // reading it back shows which alarm the system alarm belongs to.
            Alarme armed = (Alarme) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("alarme");
            assertEquals("Tamoxifeno", armed.getDescricao());
        }
    }

    /**
     * A medicine two hours ahead and an exam two days ahead are armed, then fired by hand through
     * the shadow. The medicine posts a notification whose id is its code, titled with its
     * description and giving its time, and a tap opens AlarmActivity. Afterwards a MEDICAMENTO
     * alarm is still scheduled in the same minute; dividing by 60000 lets the seconds differ. The
     * exam posts its own notification and is not armed again.
     */
    @Test
    public void theAlarmBroadcastShowsTheNotificationAndArmsOnlyTheMedicineAgain() {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 2);
        int hora = soon.get(Calendar.HOUR_OF_DAY);
        int minuto = soon.get(Calendar.MINUTE);
        Alarme medicine = alarme(Alarme.MEDICAMENTO, "Tamoxifeno", Calendar.getInstance(), hora, minuto);
        AlarmeManager.addAlarm(context, medicine);
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DATE, 2);
        Alarme exam = alarme(Alarme.EXAME, "Hemograma", inTwoDays, 10, 30);
        AlarmeManager.addAlarm(context, exam);
        ScheduledAlarm medicineAlarm = armed("MEDICAMENTO");
        ScheduledAlarm examAlarm = armed("EXAME");

        shadowOf(alarmManager).fireAlarm(medicineAlarm);
        idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(medicine.getCodAlarme());
        assertEquals("Tamoxifeno", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(String.format("Não se esqueça do medicamento agora às %02d:%02d horas.", hora, minuto),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent[] onTap = shadowOf(shown.contentIntent).getSavedIntents();
        // An activity PendingIntent can hold a back stack of intents; the last one is the screen
        // shown on tap.
        assertEquals(AlarmActivity.class.getName(), onTap[onTap.length - 1].getComponent().getClassName());
        assertEquals(medicineAlarm.triggerAtTime / 60000, armed("MEDICAMENTO").triggerAtTime / 60000);

        shadowOf(alarmManager).fireAlarm(examAlarm);
        idle();
        // Two notifications: the alarms have different codes, so the exam's does not replace the
        // medicine's.
        assertEquals(2, shadowOf(nm).size());
        String text = shadowOf(nm).getNotification(exam.getCodAlarme()).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.startsWith("Exame será na ") && text.endsWith(" às 10:30 horas."));
        assertEquals(1, systemAlarms().size());
    }

    /**
     * An interval of 0 days marks a one-off, unlike the daily -1 that alarme() gives a medicine,
     * so firing it leaves no reminder alarm.
     */
    @Test
    public void aMedicineAlarmThatFiresOnceIsNotArmedAgain() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Alarme once = alarme(Alarme.MEDICAMENTO, "Vacina", tomorrow, 10, 0);
        once.setIntervaloDias(0);
        AlarmeManager.addAlarm(context, once);

        shadowOf(alarmManager).fireAlarm(armed("MEDICAMENTO"));
        idle();
        assertTrue(systemAlarms().isEmpty());
    }

    /**
     * Alarms inserted straight through the DAO skip AlarmeManager, so nothing is armed before the
     * boot broadcast. onReceive with ACTION_BOOT_COMPLETED must then arm one alarm for each stored
     * time: two for the medicine and one for the appointment.
     */
    @Test
    public void afterBootEveryStoredAlarmIsArmedAgain() {
        AlarmeDao dao = new AlarmeDao(context);
        Alarme medicine = alarme(Alarme.MEDICAMENTO, "Tamoxifeno", Calendar.getInstance(), 8, 0);
        medicine.getAlarmeHorario().add(horario(20, 0));
        dao.insertAlarme(medicine);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        dao.insertAlarme(alarme(Alarme.CONSULTA, "Oncologista", tomorrow, 14, 0));
        assertTrue(systemAlarms().isEmpty());

        new AlarmeManager().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<String> actions = new ArrayList<>();
        for (ScheduledAlarm alarm : systemAlarms())
            actions.add(action(alarm));
        // Sorting in natural order makes the check independent of the order in which alarms were
        // set.
        actions.sort(null);
        assertEquals(Arrays.asList("CONSULTA", "MEDICAMENTO", "MEDICAMENTO"), actions);
    }

    /**
     * The first sync sends both new alarms under the signed-up patient, each carrying its negative
     * phone code in codalarmeapp. Afterwards every local code is one of the server's codalarme
     * values. A later sync sends an edit and a removal, and the server is left with one row. The
     * log-in part then starts from an empty database and no armed reminders.
     */
    @Test
    public void syncSendsNewChangedAndRemovedAlarmsAndALogInBringsThemBack() {
        int codPaciente = signUp("Ana", "ana@teste.com", "segredo1");
        Alarme medicine = alarme(Alarme.MEDICAMENTO, "Tamoxifeno", Calendar.getInstance(), 8, 0);
        AlarmeManager.addAlarm(context, medicine);
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DATE, 2);
        AlarmeManager.addAlarm(context, alarme(Alarme.EXAME, "Hemograma", inTwoDays, 10, 30));
        AlarmeDao dao = new AlarmeDao(context);
        dao.syncAlarmes();

        List<Map<String, Object>> onServer = server.store().rows("Alarme");
        assertEquals(2, onServer.size());
        List<Integer> serverCodes = new ArrayList<>();
        for (Map<String, Object> row : onServer) {
            assertEquals(codPaciente, ((Number) row.get("codpaciente")).intValue());
            assertTrue(((Number) row.get("codalarmeapp")).intValue() < 0);
            serverCodes.add(((Number) row.get("codalarme")).intValue());
        }
        Alarme localMedicine = null;
        Alarme localExam = null;
        for (Alarme a : dao.fetchAlarmes()) {
            assertTrue(serverCodes.contains(a.getCodAlarme()));
            if (a.getTipoAlarme() == Alarme.MEDICAMENTO) localMedicine = a;
            else localExam = a;
        }

        // The description is changed and the exam removed between syncs, so the next sync has to
        // send an update and a deletion.
        localMedicine.setDescricao("Tamoxifeno 20mg");
        AlarmeManager.updateAlarm(context, localMedicine);
        AlarmeManager.removeAlarm(context, localExam);
        dao.syncAlarmes();
        onServer = server.store().rows("Alarme");
        assertEquals(1, onServer.size());
        assertEquals("Tamoxifeno 20mg", onServer.get(0).get("descricao"));

        // a log-in on a new phone: nothing stored, the server's alarms come back and are armed
        dao.deleteAll();
        // Cancels every reminder alarm too, so the single alarm counted below can only come from
        // fetchAlarmesFromServer.
        systemAlarms().forEach(a -> alarmManager.cancel(a.operation));
        dao.fetchAlarmesFromServer();
        Alarme back = onlyAlarm();
        // The alarm comes back under the server code it took at the first sync.
        assertEquals(localMedicine.getCodAlarme(), back.getCodAlarme());
        assertEquals("Tamoxifeno 20mg", back.getDescricao());
        assertEquals(Arrays.asList("08:00"), times(back));
        assertEquals(1, systemAlarms().size());
    }

    // ---- helpers ----

    private static void idle() {
        // Runs the tasks queued on the main looper, so work posted by a click, a fragment change
        // or a broadcast is done before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the given one started, created and shown. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes the started intent off the shadow's queue, so a second call sees the next one. The
        // intent is reused to build the activity, so extras such as the alarm to edit reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    private static void save(AlarmDetalheActivity form) {
        form.findViewById(R.id.btn_add_medicamento).performClick();
        idle();
    }

    private static AlarmMedicineFragment medicine(AlarmDetalheActivity form) {
        return (AlarmMedicineFragment) form.getSupportFragmentManager().findFragmentById(R.id.horario_alarme_conteiner);
    }

    /**
     * The selection index equals the dose count because row 0 is the hint: 1 is once a day, 2
     * twice, 3 three times.
     */
    private static void fillMedicine(AlarmDetalheActivity form, String nome, int doses) {
        ((TextView) form.findViewById(R.id.text_descricao)).setText(nome);
        medicine(form).reminderSpinner.setSelection(doses); // row 0 is the hint
        idle();
    }

    /** A new medicine alarm with the default times for that many doses, saved on the form. */
    private static void saveMedicine(String nome, int doses) {
        // A new form, so the times saved are the defaults for the dose count, for example 08:00
        // for one dose and 08:00 and 20:00 for two.
        AlarmDetalheActivity form = Robolectric.buildActivity(AlarmDetalheActivity.class).setup().get();
        idle();
        fillMedicine(form, nome, doses);
        save(form);
    }

    private static void clickPicker(Activity activity, String tag, int button) {
        // The button id comes from the picker library's resources, and the click runs that
        // dialog's own OK or cancel handling.
        activity.getFragmentManager().findFragmentByTag(tag).getView().findViewById(button).performClick();
        idle();
    }

    /** The list of alarms, laid out. */
    private static RecyclerView rows(AlarmActivity list) {
        // Measured and laid out at a fixed size so that rows are bound to view holders that
        // findViewHolderForAdapterPosition can return.
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler_alarm);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler;
    }

    private static String rowTitle(AlarmActivity list, int row) {
        View card = rows(list).findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) card.findViewById(R.id.title_text)).getText().toString();
    }

    /** Opens a row's options and picks one (0 = Alterar, 1 = Excluir). */
    private static void chooseOption(AlarmActivity list, int row, int option) {
        // The options button inside a row's card opens a popup window.
        rows(list).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.alarm_options).performClick();
        idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) popup).performItemClick(null, option, option);
        idle();
    }

    /** The system alarms set for reminders (others, such as the app's hourly schedule, left out). */
    private List<ScheduledAlarm> systemAlarms() {
        List<ScheduledAlarm> reminders = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms())
            if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().hasExtra("alarme"))
                reminders.add(alarm);
        return reminders;
    }

    private static String action(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getAction();
    }

    private ScheduledAlarm armed(String action) {
        for (ScheduledAlarm alarm : systemAlarms())
            if (action.equals(action(alarm)))
                return alarm;
        // An AssertionError with the action in its message fails the test clearly when no such
        // alarm is armed.
        throw new AssertionError("no system alarm for " + action);
    }

    private Alarme onlyAlarm() {
        List<Alarme> stored = new AlarmeDao(context).fetchAlarmes();
        // Fails unless exactly one alarm is stored, so callers can rely on index 0.
        assertEquals(1, stored.size());
        return stored.get(0);
    }

    private static List<String> times(Alarme alarme) {
        List<String> out = new ArrayList<>();
        for (AlarmeHorario h : alarme.getAlarmeHorario())
            out.add(String.format("%02d:%02d", h.getHora(), h.getMinuto()));
        return out;
    }

    private static String hhmm(long millis) {
        // Uses the default time zone, the one the stored hour and minute are taken in, so 06:57
        // reads back as set.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private static AlarmeHorario horario(int hora, int minuto) {
        AlarmeHorario h = new AlarmeHorario();
        h.setHora(hora);
        h.setMinuto(minuto);
        return h;
    }

    /** A new local alarm as the form builds it: medicine daily (-1), the others once (0). */
    private static Alarme alarme(int tipo, String descricao, Calendar inicio, int hora, int minuto) {
        Alarme a = new Alarme();
        a.setTipoAlarme(tipo);
        a.setDescricao(descricao);
        a.setDataInicio(inicio);
        // The start date is used as given; hora and minuto become the single time row, and tests
        // append more through getAlarmeHorario().
        a.setIntervaloDias(tipo == Alarme.MEDICAMENTO ? -1 : 0);
        a.getAlarmeHorario().add(horario(hora, minuto));
        return a;
    }
}
