/*
 * Shows a notification built on a custom layout whose title, subtitle and time views are filled in
 * and coloured here. Tapping it fires the given PendingIntent, and it is posted under the caller's
 * id.
 */
package com.ixvimex.portfolio.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.portfolio.cryptopia_tracker.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper class for showing new message
 * notifications.
 * <p>
 * This class makes heavy use of the {@link NotificationCompat.Builder} helper
 * class to create notifications in a backward-compatible way.
 */

public final class NotificationHelper {

    public static void notify(final Context context, final int nNotifyId, final PendingIntent pendingIntent,
                              String strTitle, CharSequence content, int color_title, int color_other) {

        // RemoteView
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notication_default);
        // Title and subtitle colours are set separately, so callers can give the title its own
        // colour and share one colour for the other text.
        remoteViews.setTextColor(R.id.tvTitle, color_title);
        remoteViews.setTextColor(R.id.tvSubTitle, color_other);

        remoteViews.setTextViewText(R.id.tvTitle, strTitle);
        remoteViews.setTextViewText(R.id.tvSubTitle, content);

        // The time is the moment the notification is built, in 24-hour form with the device's
        // default time zone, e.g. 9:05 pm shows as "21:05".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String strTime = simpleDateFormat.format(new Date());
        remoteViews.setTextViewText(R.id.tvTime, strTime);


        // Notification
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.logo_small)
                .setContentTitle(strTitle)
                .setContentText(content)
                .setContent(remoteViews)
                .setContentIntent(pendingIntent);
        Notification notification = notificationCompatBuilder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_LIGHTS;//设置默认灯光
        notification.defaults |= Notification.DEFAULT_VIBRATE;//设置默认震动
        notification.defaults |= Notification.DEFAULT_SOUND;//设置默认声音

        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same nNotifyId replaces the notification already shown under that
        // id.
        notificationMgr.notify(nNotifyId, notification);
    }
}
