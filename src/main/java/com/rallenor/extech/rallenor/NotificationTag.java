/*
 * Receives a broadcast and, between 08:00 and 18:59 local time, raises a high-priority
 * notification that opens AllTagsActivity. On each such broadcast it reads the current user
 * through UserDAO, sets the launcher badge to the user's stored count plus one and saves that new
 * count back. Outside those hours no notification, badge or stored change happens, while the
 * instance counter countNotif still advances.
 */
package com.rallenor.extech.rallenor;

import DAL.Implementations.UserDAO;

import Models.User;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.github.arturogutierrez.Badges;
import com.github.arturogutierrez.BadgesNotSupportedException;

import java.util.Calendar;

public class NotificationTag extends BroadcastReceiver {
    public static final String CHANNEL_ID = "Notify";

    /**
     * Counts calls to onReceive on this receiver object and is separate from the user's stored
     * count used for the badge.
     */
    public int countNotif = 0;

    public int getCountNotif() {
        return countNotif;
    }

    public void setCountNotif(int countNotif) {
        this.countNotif = countNotif;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UserDAO userDAO = new UserDAO(context);
        User user = userDAO.GetCurrentUser();
        Calendar cal = Calendar.getInstance();
        // HOUR_OF_DAY runs 0 to 23 and drives the time window; the 12-hour HOUR value is only
        // logged.
        int HourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        int hour = cal.get(Calendar.HOUR);
        Log.d("Time ",String.valueOf(HourOfDay) +" "+ String.valueOf(hour));
        intent.getStringExtra("limitetime");
        setCountNotif(countNotif + 1);
        // Only notify between 8:00 and 18:59
        if ((HourOfDay <= 18) && (HourOfDay >= 8)) {
            Intent noteintent = new Intent(context, AllTagsActivity.class);

            // Request code 0 and flags 0 are used, so the same pending intent is reused for each
            // notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, noteintent, 0);

            try {
                // The badge shows the count with this notification. A stored 3 shows badge 4 and
                // saves 4. Launchers without badge support only log, and the count still advances.
                Badges.setBadge(context, user.getNoNotif() + 1);
            } catch (BadgesNotSupportedException e) {
                e.printStackTrace();
            }
            // The count is saved after the badge call, so it advances whether or not the launcher
            // supports badges.
            user.setNoNotif(user.getNoNotif() + 1);
            userDAO.Update(user);

            // Android 8+ shows a notification only on a channel: this one is made when missing.
            NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(
                    CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH).setName(CHANNEL_ID).build());
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle("Smart Roster ")
                    .setContentText("Time to check on ! ")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher_round))
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
                            | NotificationCompat.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setLights(0x0FFF0000, 100, 100)
                    .setContentIntent(pendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 1 makes each new notification replace the previous one instead of
            // stacking.
            mNotificationManager.notify(1, mBuilder.build());
        }
    }
}
