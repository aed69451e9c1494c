/*
 * Reports to PushManager, on an hourly schedule, how many whole days have passed since the app was
 * first accessed. scheduleRepeating arms an inexact repeating broadcast with the
 * ACTION_INICIAR_REGUA action, starting immediately, and re-arms it after boot. Each receipt reads
 * the first-access date from the default SharedPreferences; if it is missing, the gap is reported
 * to the crash reporter and today's date is stored through ensureFirstAccessDate, otherwise the
 * day count is sent as a tag.
 */
package com.br.daldatia.ferramentas;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class ReguaRelacionamentoManager extends BroadcastReceiver
{

    /**
     * Reassigned on every getAlarmManager call rather than cached.
     */
    private AlarmManager alarmManager;

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        switch (intent.getAction())
        {
            case "ACTION_INICIAR_REGUA":
                String primeiroAcesso = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("data_primeiro_acesso", "sem_data");
                if (primeiroAcesso.equals("sem_data"))
                {
                    com.crash.reporting.CrashReporter.logException(new IllegalArgumentException("2. SEM DATA NA REGUA DE RELACIONAMENTO!"));
                    ensureFirstAccessDate(context);
                }
                else
                {
                    // Counts whole days since first access, truncated: 200000 seconds gives 2.
                    // The date is parsed before the clock is read, so whole days are not cut short.
                    Calendar primeiro = DaldatiaUtils.parseDateDashed(primeiroAcesso);
                    Calendar atual = Calendar.getInstance();
                    int days = (int) (DaldatiaUtils.diffSeconds(atual, primeiro) / 86400);
                    new PushManager(context).sendInstallDaysTag(days);
                }
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                scheduleRepeating(context);
                break;
        }
    }

    /**
     * Writes the current date only when none is stored, so the first recorded date is never
     * overwritten.
     */
    public void ensureFirstAccessDate(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String primeiroAcesso = prefs.getString("data_primeiro_acesso", "sem_data");
        if (primeiroAcesso.equals("sem_data"))
        {
            Calendar atual = Calendar.getInstance();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("data_primeiro_acesso", DaldatiaUtils.formatDateDashed(atual));
            // commit writes synchronously, so the next alarm's read sees the stored date.
            editor.commit();
        }
    }

    private AlarmManager getAlarmManager(Context context)
    {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return alarmManager;
    }

    public void scheduleRepeating(Context ctx)
    {
        // RTC, unlike RTC_WAKEUP, does not wake a sleeping device; the first trigger time is now.
        getAlarmManager(ctx).setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, buildPendingIntent(ctx));
    }

    private PendingIntent buildPendingIntent(Context ctx)
    {
        // The fixed request code 1 and action make every call address the same PendingIntent, and
        // FLAG_CANCEL_CURRENT cancels the previous one before a new one is created.
        return PendingIntent.getBroadcast(ctx, 1,
                new Intent("ACTION_INICIAR_REGUA"), PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
