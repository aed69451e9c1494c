package com.br.daldatia.ferramentas;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.b.am;
import android.support.v4.b.bg;

import com.br.daldatia.R;
import com.br.daldatia.activities.AlarmActivity;

public class NotificationHelper {

    /**
     * Posting again with the same notificationId replaces the earlier notification.
     */
    public static void showNotification(Context context, String titulo, String mensagem, int notificationId) {
        Context applicationContext = context.getApplicationContext();

        am.c bigStyle = new am.c()
                .b(mensagem)
                .a(titulo);
        am.d mBuilder = new am.d(applicationContext)
                .a(R.drawable.icon_notification)
                .e(android.support.v4.c.a_2.c(applicationContext, R.color.colorPrimary))
                .a(titulo)
                .b(mensagem)
                .a(bigStyle)
                .a(0xFFFF00FF, 500, 500)
                .a(new long[] {100, 1000})
                .a(Uri.parse("android.resource://" + applicationContext.getPackageName() + "/2131165190"))
                .b(true);

        Intent resultIntent = new Intent(applicationContext, AlarmActivity.class);
        bg stackBuilder = bg.a(applicationContext);

        stackBuilder.a(AlarmActivity.class);
        stackBuilder.a(resultIntent);

        // Every notification uses request code 0, so they all share one PendingIntent.
        // FLAG_UPDATE_CURRENT updates that one in place.
        PendingIntent pIntent = stackBuilder.a(0,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.a(pIntent);

        NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.a());
    }
}
