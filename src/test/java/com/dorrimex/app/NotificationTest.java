/*
 * Covers MOM's local notifications. A time that is now or past posts a notification at once, while
 * a later time arms an alarm whose firing posts through a receiver. A repeating notification is
 * also saved to shared preferences, re-armed a day later, and armed again on boot. setUp launches
 * the app, gives the package manager a drawable icon and takes the alarm and notification shadows
 * that every test inspects.
 */
package com.dorrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOM;
import com.dorrimex.nonogram.jigsaw.AppActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends LaunchedApp {
    /**
     * One hour in milliseconds, 3,600,000, used to place trigger times ahead of the current clock.
     */
    private static final long HOUR = 3600 * 1000L;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        launch();
        // As Android's package manager does, it answers the app's icon resource (a bitmap).
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), activity.getDrawable(activity.getApplicationInfo().icon));
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Reads the entry under which the app saves its repeating notifications. The default "" stands
     * for an absent entry, so a test can tell that nothing is saved.
     */
    private String savedRepeats() {
        return activity.getSharedPreferences("NATIVE_NOTIFICATION_SHARE", Context.MODE_PRIVATE).getString("NATIVE_NOTIFICATION_MESSAGE", "");
    }

    @Test
    public void aTimeNowOrPastIsPostedAtOnceAndOpensTheLauncherActivity() {
        // A time one second in the past takes the immediate path, so the notification is already
        // posted when the call returns and no alarm is left.
        MOM.ins().localNotification("Daily puzzle", "A new puzzle is ready", System.currentTimeMillis() - 1000, false);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Daily puzzle", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new puzzle is ready", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getApplicationInfo().icon, posted.getSmallIcon().getResId());
        assertNotNull(posted.getLargeIcon());
        assertEquals(AppActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aLaterTimeSetsAnAlarmThatPostsThroughTheReceiver() {
        long at = System.currentTimeMillis() + HOUR;
        MOM.ins().localNotification("Later", "Come back", at, false);
        // Nothing is posted yet. The call leaves only a scheduled alarm, whose trigger time must
        // equal the requested time exactly.
        assertTrue(notifications.getAllNotifications().isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        idle();
        assertEquals("Later", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("", savedRepeats());
    }

    @Test
    public void aRepeatingOneIsSavedReArmedADayLaterAndRestoredAtBoot() {
        long at = System.currentTimeMillis() + HOUR;
        MOM.ins().localNotification("Streak", "Keep it going", at, true);
        // Matched with contains because only the title and the text, each followed by the ###
        // separator, are asserted.
        assertTrue(savedRepeats().contains("Streak###Keep it going###"));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertEquals(1, notifications.size());
        // This window of more than 23 and at most 24 hours from the clock read here places the new
        // alarm about a day after the firing. A day after the original trigger would be 25 hours
        // out and fail the check.
        long rearmed = alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(rearmed > 23 * HOUR && rearmed <= 24 * HOUR);

        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        idle();
        // Beside the re-armed alarm, the saved one is armed again.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The earliest alarm is the restored one at its original time, an hour ahead; the re-armed
        // one lies a day ahead.
        assertEquals(at, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void cleaningCancelsAlarmsAndNotificationsAndForgetsRepeats() {
        // A time of 0 lies in the past, so this notification is posted at once and is not one of
        // the two alarms counted below.
        MOM.ins().localNotification("Now", "Shown", 0, false);
        MOM.ins().localNotification("Streak", "Keep it going", System.currentTimeMillis() + HOUR, true);
        MOM.ins().localNotification("Later", "Come back", System.currentTimeMillis() + 2 * HOUR, false);
        assertEquals(2, alarms.getScheduledAlarms().size());
        MOM.ins().cleanNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.size());
        assertEquals("", savedRepeats());

        // Request codes start again at 0, and each new alarm carries its own text.
        MOM.ins().localNotification("Zero", "Again", System.currentTimeMillis() + HOUR, false);
        MOM.ins().localNotification("One", "Again", System.currentTimeMillis() + 2 * HOUR, false);
        // The list is copied before looping, because firing an alarm removes it from the scheduled
        // ones, as the earlier test shows.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            alarms.fireAlarm(alarm);
        }
        idle();
        Set<String> titles = new HashSet<>();
        for (Notification posted : notifications.getAllNotifications()) {
            titles.add(posted.extras.getString(Notification.EXTRA_TITLE));
        }
        // Comparing sets ignores the order of posting while showing that the two alarms did not
        // share a title.
        assertEquals(Set.of("Zero", "One"), titles);
    }
}
