/*
 * Wraps the system notification service for the player. The constructor registers the channel,
 * show builds a notification around ready-made RemoteViews and posts it under the update's id, and
 * cancel removes a posted id.
 */
package com.taldalor.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.langsungtembusaman.bestBTSmusicnew.R;

/**
 * Posts the player's notification, whose content is the given RemoteViews, in one channel made
 * where the platform has channels.
 */
public class NotificationController {

    private Context context;
    private NotificationInfo info;
    private NotificationManager manager;

    public NotificationController(Context context, NotificationInfo info) {
        this.context = context;
        this.info = info;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Below it no channel is made and the builder's
        // channel id has no effect. Low importance keeps the channel from making sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(info.channelId, info.name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(info.description);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * A notification with the same id replaces the one shown.
     */
    public void show(NotificationUpdate update) {
        // Ongoing keeps the notification from being swiped away. Only-alert-once lets repeated
        // posts under the same id update it without alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, info.channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContent(update.views)
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        manager.notify(update.id, builder.build());
    }

    public void cancel(int id) {
        manager.cancel(id);
    }

    public static class NotificationInfo {

        /**
         * Read only in the constructor, which builds the channel from all three; show reuses
         * channelId for every post.
         */
        String channelId, name, description;

        public NotificationInfo(String channelId, String name, String description) {
            this.channelId = channelId;
            this.name = name;
            this.description = description;
        }
    }

    public static class NotificationUpdate {

        /**
         * Passed to NotificationManager.notify as it is, so cancel must be given the same id to
         * remove the notification.
         */
        int id;
        RemoteViews views;

        public NotificationUpdate(int id, RemoteViews views) {
            this.id = id;
            this.views = views;
        }
    }
}
