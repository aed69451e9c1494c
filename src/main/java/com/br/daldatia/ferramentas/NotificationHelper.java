/*
 * Posts one system notification with the given title and expandable text, the app icon and colour,
 * a blinking light, vibration and a bundled sound. Tapping it opens AlarmActivity on top of its
 * declared parent stack, and the notification then clears itself.
 */
package com.br.daldatia.ferramentas;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.br.daldatia.R;
import com.br.daldatia.activities.AlarmActivity;

public class NotificationHelper {

    public static void showNotification(Context context, String titulo, String mensagem, int notificationId) {
        Context applicationContext = context.getApplicationContext();

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle()
                .bigText(mensagem)
                .setBigContentTitle(titulo);
        // The light blinks 500 ms on and 500 ms off. The vibrate pattern waits 100 ms, then
        // vibrates for 1000 ms.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(applicationContext)
                .setSmallIcon(R.drawable.icon_notification)
                .setColor(android.support.v4.content.ContextCompat.getColor(applicationContext, R.color.colorPrimary))
                .setContentTitle(titulo)
                .setContentText(mensagem)
                .setStyle(bigStyle)
                .setLights(0xFFFF00FF, 500, 500)
                .setVibrate(new long[] {100, 1000})
                .setSound(Uri.parse("android.resource://" + applicationContext.getPackageName() + "/" + R.raw.notificacao))
                .setAutoCancel(true);

        Intent resultIntent = new Intent(applicationContext, AlarmActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(applicationContext);

        // Parent activities come from the manifest, so Back from AlarmActivity goes up that chain.
        stackBuilder.addParentStack(AlarmActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent,
        // updated in place.
        PendingIntent pIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pIntent);

        NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
