/*
 * Schedules, cancels and re-arms Android alarms for stored Alarme entries, with one PendingIntent
 * per time slot, and shows a notification when one fires. addAlarm, updateAlarm and removeAlarm
 * write through AlarmeDao and then arm or cancel each slot. scheduleAlarmTime builds the start
 * date plus the slot time, and setAlarm shifts it by the interval rule before handing it to the
 * system AlarmManager. Each PendingIntent uses the slot's codAlarmeHorario as request code and an
 * action chosen by tipoAlarme, so cancelling works by rebuilding an equal intent. onReceive
 * dispatches on that action, and after boot it arms every stored alarm again from the database.
 */
package com.br.daldatia.ferramentas;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.br.daldatia.data.AlarmeDao;
import com.br.daldatia.objects.Alarme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmeManager extends android.support.v4.content.WakefulBroadcastReceiver
{
    /**
     * Filled lazily by getAlarmManager and shared by all static methods, so the system service is
     * looked up once per process.
     */
    private static AlarmManager alarmManager;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        System.out.println("Marcos Prado - onReceive!");
        // The four type actions are the ones buildIntent assigns, and each carries the Alarme and
        // slot index as extras.
        switch (intent.getAction())
        {
            case "MEDICAMENTO":
                Alarme med = (Alarme) intent.getSerializableExtra("alarme");
                int posicao = intent.getIntExtra("posicao", -1);
                // The notification id is the alarm's codAlarme, so slots of the same alarm reuse
                // one notification id.
                NotificationHelper.showNotification(context, med.getDescricao(), buildMessage(context, med, posicao), med.getCodAlarme());
                // Medication alarms cancel the slot that just fired before arming it again with a
                // new trigger time.
                cancelAlarmTime(context, med, posicao);
                // Interval 0 fires once, so nothing is armed again.
                if (med.getIntervaloDias() == 0) break;
                // Next trigger is tomorrow at the slot's hour and minute; note that for rule -1
                // setAlarm overwrites the date with today's, so there the added day only survives
                // through setAlarm's own 3-minute check.
                Calendar atual = Calendar.getInstance();
                atual.set(Calendar.HOUR_OF_DAY, med.getAlarmeHorario().get(posicao).getHora());
                atual.set(Calendar.MINUTE, med.getAlarmeHorario().get(posicao).getMinuto());
                atual.add(Calendar.DATE, 1);
                setAlarm(context, buildPendingIntent(context, med, posicao, 0), atual, med.getIntervaloDias());
                break;
            case "EXAME":
                Alarme exame = (Alarme) intent.getSerializableExtra("alarme");
                int posicaoExame = intent.getIntExtra("posicao", -1);
                NotificationHelper.showNotification(context, exame.getDescricao(), buildMessage(context, exame, posicaoExame), exame.getCodAlarme());
                break;
            case "CONSULTA":
                Alarme consulta = (Alarme) intent.getSerializableExtra("alarme");
                int posicaoConsulta = intent.getIntExtra("posicao", -1);
                NotificationHelper.showNotification(context, consulta.getDescricao(), buildMessage(context, consulta, posicaoConsulta), consulta.getCodAlarme());
                break;
            case "OUTROS":
                Alarme evento = (Alarme) intent.getSerializableExtra("alarme");
                int posicaoEvento = intent.getIntExtra("posicao", -1);
                NotificationHelper.showNotification(context, evento.getDescricao(), buildMessage(context, evento, posicaoEvento), evento.getCodAlarme());
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                scheduleAllStored(context);
                break;
        }
    }

    /**
     * Both steps read the alarm list from AlarmeDao separately.
     */
    public void rescheduleAll(Context context)
    {
        // All stored alarms are cancelled before being scheduled again.
        cancelAlarms(context, new AlarmeDao(context).fetchAlarmes());
        scheduleAllStored(context);
    }

    /**
     * Only the system alarms are cancelled; the database rows are left in place.
     */
    public void cancelAlarms(Context context, ArrayList<Alarme> alarmes)
    {
        for (Alarme alarme : alarmes)
        {
            for (int i = 0; i < alarme.getAlarmeHorario().size(); i++)
            {
                cancelAlarmTime(context, alarme, i);
            }
        }
    }

    /**
     * Used on boot and by rescheduleAll to arm every slot of every alarm held in AlarmeDao.
     */
    private void scheduleAllStored(Context context)
    {
        ArrayList<Alarme> alarmes = new AlarmeDao(context).fetchAlarmes();
        for (Alarme alarme : alarmes)
        {
            for (int i = 0; i < alarme.getAlarmeHorario().size(); i++)
            {
                scheduleAlarmTime(context, alarme, i);
            }
        }
    }

    /**
     * The application context is used so the static field never holds a short-lived receiver or
     * activity context.
     */
    private static AlarmManager getAlarmManager(Context context)
    {
        if (alarmManager != null) return alarmManager;

        alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(
                Context.ALARM_SERVICE
        );
        return alarmManager;
    }

    /**
     * The row is inserted before any slot is armed; each slot is then scheduled from the start
     * date with its own request code.
     */
    public static void addAlarm(Context context, Alarme alarme)
    {
        new AlarmeDao(context).insertAlarme(alarme);
        for (int i = 0; i < alarme.getAlarmeHorario().size(); i++)
        {
            scheduleAlarmTime(context, alarme, i);
        }
    }

    private static void scheduleAlarmTime(Context context, Alarme alarme, int position)
    {

        // Seconds and milliseconds are zero, so a slot at 8:30 gives 08:30:00 on the start day.
        GregorianCalendar defined = new GregorianCalendar(
                alarme.getDataInicio().get(Calendar.YEAR),
                alarme.getDataInicio().get(Calendar.MONTH),
                alarme.getDataInicio().get(Calendar.DAY_OF_MONTH),
                alarme.getAlarmeHorario().get(position).getHora(),
                alarme.getAlarmeHorario().get(position).getMinuto()
        );

        setAlarm(context, buildPendingIntent(context, alarme, position, 0), defined, alarme.getIntervaloDias());
    }

    /**
     * Slots with codAlarmeHorario of 0 or less are only logged; a slot with a negative hour or
     * minute is cancelled instead of armed.
     */
    public static void updateAlarm(Context context, Alarme alarme)
    {
        new AlarmeDao(context).updateAlarme(alarme);
        for (int i = 0; i < alarme.getAlarmeHorario().size(); i++)
        {

            int cod = alarme.getAlarmeHorario().get(i).getCodAlarmeHorario();
            int hora = alarme.getAlarmeHorario().get(i).getHora();
            int minuto = alarme.getAlarmeHorario().get(i).getMinuto();
            if (cod > 0)
            {
                if ((hora >= 0) && (minuto >= 0))
                {
                    int flag;
                    // só verifica se o alarme já existe
                    PendingIntent intent = buildPendingIntent(context, alarme, i, PendingIntent.FLAG_NO_CREATE);
                    if (intent == null)
                    {
                        System.out.println("Renato - Criando codAlarmeHorario = " + alarme.getAlarmeHorario().get(i).getCodAlarmeHorario());
                        flag = 0;
                    }
                    else
                    {
                        System.out.println("Renato - Alterando codAlarmeHorario = " + alarme.getAlarmeHorario().get(i).getCodAlarmeHorario());
                        // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent,
                        // so the next firing carries the edited Alarme.
                        flag = PendingIntent.FLAG_UPDATE_CURRENT;
                    }

                    GregorianCalendar defined = new GregorianCalendar(
                            alarme.getDataInicio().get(Calendar.YEAR),
                            alarme.getDataInicio().get(Calendar.MONTH),
                            alarme.getDataInicio().get(Calendar.DAY_OF_MONTH),
                            alarme.getAlarmeHorario().get(i).getHora(),
                            alarme.getAlarmeHorario().get(i).getMinuto()
                    );

                    // buildPendingIntent repeats the existence check when given flag 0, so both
                    // paths end with the same flag choice.
                    setAlarm(context, buildPendingIntent(context, alarme, i, flag), defined, alarme.getIntervaloDias());
                }
                else
                {
                    cancelAlarmTime(context, alarme, i);
                }
            }
            else
            {
                System.out.println("Renato - CodAlarmeHorario Negativo!!!");
            }
        }
    }

    /**
     * Mutates the given calendar: rule -1 fires daily at the slot time, rule 0 fires once at the
     * full date, and any other rule is logged and not armed.
     */
    private static void setAlarm(Context context, PendingIntent pendingIntent, Calendar calendar, int rule)
    {
        switch (rule)
        {
            case -1:
                Calendar atual = Calendar.getInstance();
                calendar.set(Calendar.YEAR, atual.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, atual.get(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, atual.get(Calendar.DAY_OF_MONTH));

                // A time within 3 minutes of now (as DaldatiaUtils measures it) moves to tomorrow, so
                // the 3-minute early trigger below has not already passed.
                if (DaldatiaUtils.minutesFromSeconds(DaldatiaUtils.diffSeconds(calendar, Calendar.getInstance())) < 3)
                {
                    calendar.add(Calendar.DATE, 1);
                }
                break;

            case 0:
                // One-time alarms are dropped when DaldatiaUtils reports less than 3 minutes
                // between the target and now.
                if (DaldatiaUtils.minutesFromSeconds(DaldatiaUtils.diffSeconds(calendar, Calendar.getInstance())) < 3)
                {
                    return;
                }

                // Also dropped when compareDateTime returns less than 1 for the target against the
                // current time.
                if (DaldatiaUtils.compareDateTime(calendar, Calendar.getInstance()) < 1)
                {
                    System.out.println("Renato - Alarme inválido! - codAlarmeHorario = ");
                    return;
                }

                // Distant one-time events get an earlier reminder: with hoursFromSeconds giving
                // 10, the alarm goes off 3 hours plus the later 3 minutes before the event.
                long totalSeconds = DaldatiaUtils.diffSeconds(calendar, Calendar.getInstance());
                int hours = DaldatiaUtils.hoursFromSeconds(totalSeconds);
                int minutes = DaldatiaUtils.minutesFromSeconds(totalSeconds);
                if (hours > 3)
                {
                    calendar.add(Calendar.HOUR_OF_DAY, -3);
                }
                else if (minutes > 30)
                {
                    calendar.add(Calendar.MINUTE, -30);
                }

                break;
            default:
                System.out.println("Renato - Erro TipoAlarme = -1");
                return;
        }

        // Applies to both rules, so a daily slot at 08:30 is armed for 08:27.
        calendar.add(Calendar.MINUTE, -3);
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public static void removeAlarm(Context context, Alarme alarme)
    {
        for (int i = 0; i < alarme.getAlarmeHorario().size(); i++)
        {
            cancelAlarmTime(context, alarme, i);
        }

        new AlarmeDao(context).deleteAlarme(alarme);
    }

    /**
     * Rebuilding with the same request code and action yields a PendingIntent equal to the armed
     * one, which is what AlarmManager.cancel matches on; if none existed, this call creates one
     * first.
     */
    private static void cancelAlarmTime(Context context, Alarme alarme, int position)
    {
        getAlarmManager(context).cancel(
                buildPendingIntent(context, alarme, position, PendingIntent.FLAG_UPDATE_CURRENT)
        );
    }

    /**
     * tipoAlarme 1 to 4 maps to the actions onReceive handles; other types and a null alarme give
     * a null intent.
     */
    private static Intent buildIntent(Alarme alarme, int position)
    {
        Intent intent = null;
        if (alarme != null)
        {
            switch (alarme.getTipoAlarme())
            {
                case 1:
                    intent = new Intent("MEDICAMENTO");
                    break;
                case 2:
                    intent = new Intent("EXAME");
                    break;
                case 3:
                    intent = new Intent("CONSULTA");
                    break;
                case 4:
                    intent = new Intent("OUTROS");
                    break;
                default:
                    return intent;
            }
            // Extras are not part of PendingIntent matching, so two alarms of the same type whose
            // slots share a code resolve to one PendingIntent.
            intent.putExtra("alarme", alarme);
            intent.putExtra("posicao", position);
        }
        return intent;
    }

    /**
     * Flag 0 means decide automatically: an existing PendingIntent is updated with
     * FLAG_UPDATE_CURRENT, otherwise a new one is created with no flags.
     */
    private static PendingIntent buildPendingIntent(Context context, Alarme alarme, int position, int flag)
    {
        if (flag == 0)
        {
            // verifica com FLAG_NO_CREATE se o PendingIntent já existe
            PendingIntent existing = buildPendingIntent(context, alarme, position, PendingIntent.FLAG_NO_CREATE);
            if (existing == null)
            {
                flag = 0;
            }
            else
            {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }
        }

        return PendingIntent.getBroadcast(context,
                alarme.getAlarmeHorario().get(position).getCodAlarmeHorario(),
                buildIntent(alarme, position), flag);
    }

    /**
     * Type 1 gives a medication reminder with the slot time; types 2 to 4 add a prefix and then
     * the weekday of dataInicio and the time; other types get no prefix.
     */
    private static String buildMessage(Context context, Alarme alarme, int position)
    {
        StringBuilder message = new StringBuilder();
        switch (alarme.getTipoAlarme())
        {
            case 1:
                message.append("Não se esqueça do medicamento agora às ");
                // The %02d pattern pads both parts, so hour 7 and minute 5 print as 07:05.
                message.append(String.format("%02d:%02d",
                        alarme.getAlarmeHorario().get(position).getHora(),
                        alarme.getAlarmeHorario().get(position).getMinuto()));
                message.append(" horas.");
                return message.toString();
            case 2:
                message.append("Exame ");
                break;
            case 3:
                message.append("Consulta ");
                break;
            case 4:
                message.append("Evento ");
                break;
        }
        message.append("será na ");
        message.append(DaldatiaUtils.weekdayName(alarme.getDataInicio().get(Calendar.DAY_OF_WEEK)));
        message.append(" às ");
        message.append(String.format("%02d:%02d",
                alarme.getAlarmeHorario().get(position).getHora(),
                alarme.getAlarmeHorario().get(position).getMinuto()));
        message.append(" horas.");
        return message.toString();
    }
}
