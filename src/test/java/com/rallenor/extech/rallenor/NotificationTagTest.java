/*
 * Robolectric tests of the hourly reminder. AllTagsActivity schedules an alarm that fires
 * NotificationTag, and NotificationTag raises the stored NoNotif count, sends the launcher badge
 * update and posts a notification. It does this only at certain hours. The atHour helper shifts
 * the JVM's default time zone so the current moment falls in the hour a test needs, and tearDown
 * puts the zone back.
 */
package com.rallenor.extech.rallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DAL.Implementations.UserDAO;

import Models.User;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.github.arturogutierrez.Badges;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.RestServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTagTest {
    private final TimeZone zone = TimeZone.getDefault();
    private NotificationManager notifications;

    @Before
    public void setUp() {
        User user = Host.signInStaff();
        user.setNoNotif(3);
        // The count of 3 is stored so the alarm can be seen raising it to 4.
        new UserDAO(Host.app()).Update(user);
        notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "org.example.launcher";
        home.activityInfo.name = "Home";
        // Registering a home activity gives the badge update a launcher to resolve through the
        // package manager.
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    @After
    public void tearDown() {
        // The default zone is global to the JVM, so it is restored or later tests would run at the
        // wrong local hour.
        TimeZone.setDefault(zone);
    }

    /** A time zone in which it is now that hour of the day. */
    private static void atHour(int hour) {
        // Example: for hour 10 when the UTC hour is 23, the offset is -13, which wraps to 11, so
        // local time is 23 + 11 = 34, that is 10 o'clock.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Folds the offset into -11 to +12 hours, the range of a whole-hour zone.
        offset = offset > 12 ? offset - 24 : offset < -11 ? offset + 24 : offset;
        TimeZone.setDefault(new SimpleTimeZone(offset * 3600000, "test"));
    }

    @Test
    public void staffListSchedulesTheReminderThatSetsTheBadgeBumpsTheCountAndNotifies() throws Exception {
        RestServer.start();
        atHour(10);
        Robolectric.buildActivity(AllTagsActivity.class).setup();
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // The reminder repeats every hour.
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        // Sending the alarm's PendingIntent delivers the broadcast to NotificationTag, and idling
        // the main looper lets it run.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The badge update is read as the second broadcast recorded.
        Intent badge = shadowOf(Host.app()).getBroadcastIntents().get(1);
        assertEquals(Badges.ACTION_BADGE_COUNT_UPDATE, badge.getAction());
        // The badge shows the raised count, 3 + 1.
        assertEquals(4, badge.getIntExtra("badge_count", 0));
        assertEquals(AllTagsActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        assertEquals(4, new UserDAO(Host.app()).GetCurrentUser().getNoNotif());

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(NotificationTag.CHANNEL_ID, notification.getChannelId());
        assertTrue(notifications.getNotificationChannel(NotificationTag.CHANNEL_ID) != null);
        // Tapping the notification opens the tag log list.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AllTagsActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void nightBroadcastPostsNothing() {
        atHour(3);
        // At 3 o'clock the receiver returns before posting, broadcasting or changing the count.
        new NotificationTag().onReceive(Host.app(), new Intent());

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(shadowOf(Host.app()).getBroadcastIntents().isEmpty());
        assertEquals(3, new UserDAO(Host.app()).GetCurrentUser().getNoNotif());
    }
}
