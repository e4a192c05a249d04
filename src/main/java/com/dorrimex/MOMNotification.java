/*
 * Schedules local notifications for the Unity app, shows them when their alarm broadcast arrives,
 * and keeps repeating ones going. Repeating ones are put off by a day until due, shown, then
 * scheduled again a day later. One preferences file holds the shared state. It has a running
 * counter used as both the PendingIntent request code and the notification id. It also has a JSON
 * list of repeating entries, which the boot broadcast reads back to schedule them again.
 * ClearNotification uses the counter to cancel every alarm scheduled since the last clear, then
 * resets both values.
 */
package com.dorrimex;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

public class MOMNotification extends BroadcastReceiver
{
    /**
     * Used as the alarm intent's action, which onReceive matches, and as the notification
     * channel's id, name and description.
     */
    private static final String NATIVE_NOTIFICATION = "NATIVE_NOTIFICATION";
    private static final String NATIVE_NOTIFICATION_TITLE = "NATIVE_NOTIFICATION_TITLE";
    private static final String NATIVE_NOTIFICATION_MESSAGE = "NATIVE_NOTIFICATION_MESSAGE";
    private static final String NATIVE_NOTIFICATION_ID = "NATIVE_NOTIFICATION_ID";
    private static final String NATIVE_NOTIFICATION_REPEAT = "NATIVE_NOTIFICATION_REPEAT";
    /**
     * Joins the title, message and time into one stored string, which onReceive splits back into
     * three fields.
     */
    private static final String NATIVE_NOTIFICATION_SPLIT = "###";
    private static final String NATIVE_NOTIFICATION_SHARE = "NATIVE_NOTIFICATION_SHARE";
    private static final String NATIVE_ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
    /**
     * Reloaded from preferences at the start of each method that uses it, so the static copy
     * carries nothing reliable between calls.
     */
    private static int mLastID = 0;

    /**
     * Entry point for Unity; pTime is epoch milliseconds, compared against
     * System.currentTimeMillis. Repeating notifications are also added to the stored list so the
     * boot broadcast can schedule them again.
     */
    public static void SendNotification(final String pTitle, final String pMessage, final long pTime, final boolean pIsRepeat)
    {
        // 알림전송
        SendNotification(UnityPlayer.currentActivity, pTitle, pMessage, pTime, pIsRepeat);

        // 재시작시 복원을 위해 저장
        if (pIsRepeat)
        {
            try
            {
                SharedPreferences mSharedPreference = UnityPlayer.currentActivity.getSharedPreferences(NATIVE_NOTIFICATION_SHARE, Context.MODE_PRIVATE) ;
                // An empty string means no stored entries, which is also what ClearNotification
                // writes.
                String mString = mSharedPreference.getString(NATIVE_NOTIFICATION_MESSAGE, "");

                JSONArray mJSONArray;
                if (!mString.isEmpty())
                {
                    mJSONArray = new JSONArray(mString);
                }
                else
                {
                    mJSONArray = new JSONArray();
                }

                // For example, title "Hi", message "Play" and time 5000 are stored as
                // "Hi###Play###5000". The original pTime is stored, not the advanced one, so boot
                // restore advances it again.
                mJSONArray.put(pTitle + NATIVE_NOTIFICATION_SPLIT + pMessage + NATIVE_NOTIFICATION_SPLIT + pTime);

                // 저장
                SharedPreferences.Editor edit = mSharedPreference.edit();
                edit.putString(NATIVE_NOTIFICATION_MESSAGE, mJSONArray.toString());
                edit.apply();
            }
            catch (Exception e)
            {
                // If the save fails, only the boot restore is lost, because the alarm was already
                // set above.
                e.printStackTrace();
            }
        }
    }

    private static void SendNotification(final Context pContext, final String pTitle, final String pMessage, final long pTime, final boolean pIsRepeat)
    {
        // Repeating entries are moved forward in whole days until they are no longer in the past.
        // For example, a time 30 hours ago is advanced twice and lands 18 hours from now. One-shot
        // times are left unchanged.
        long mTime = pTime;
        
        // 반복 알림의 이벤트 시간이 현재 시간보다 작은 경우 하루씩 미룸
        while (mTime < System.currentTimeMillis() && pIsRepeat)
        {
            mTime += android.text.format.DateUtils.DAY_IN_MILLIS; // 1일
        }

        // Last ID 적용
        SharedPreferences pref = pContext.getSharedPreferences(NATIVE_NOTIFICATION_SHARE, Context.MODE_PRIVATE);
        // The stored counter gives each call its own request code and notification id. Without
        // distinct codes, FLAG_UPDATE_CURRENT would overwrite the earlier alarm's PendingIntent.
        mLastID = pref.getInt(NATIVE_NOTIFICATION_ID, 0);

        final Intent mIntentNoti = new Intent(pContext, MOMNotification.class);
        mIntentNoti.setAction(NATIVE_NOTIFICATION);
        mIntentNoti.putExtra(NATIVE_NOTIFICATION_TITLE, pTitle);
        mIntentNoti.putExtra(NATIVE_NOTIFICATION_MESSAGE, pMessage);
        mIntentNoti.putExtra(NATIVE_NOTIFICATION_REPEAT, pIsRepeat);
        // Carried in the intent so Send can use the same number as the notification id and as its
        // content PendingIntent's request code.
        mIntentNoti.putExtra(NATIVE_NOTIFICATION_ID, mLastID);

        // 이벤트 시간이 현재시간보다 작은경우 알림 전송
        if (mTime <= System.currentTimeMillis() && !pIsRepeat)
        {
            Send(pContext, mIntentNoti);
        }
        else
        {
            // 알람에 등록
            AlarmManager alarmManager = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // Exact and allowed during doze; FLAG_IMMUTABLE is needed for the newer API
                    // levels taken by this branch.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, mTime, PendingIntent.getBroadcast(pContext, mLastID, mIntentNoti, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    PendingIntent alarmIntent = PendingIntent.getBroadcast(pContext, mLastID, mIntentNoti, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(mTime, alarmIntent);
                    // On API 21 and 22, an alarm-clock alarm is used so it fires at the exact
                    // time.
                    alarmManager.setAlarmClock(alarmClockInfo, alarmIntent);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, mTime, PendingIntent.getBroadcast(pContext, mLastID, mIntentNoti, PendingIntent.FLAG_UPDATE_CURRENT));
                }
                else
                {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, mTime, PendingIntent.getBroadcast(pContext, mLastID, mIntentNoti, PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
        }

        // 라스트ID 저장
        ++mLastID;
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(NATIVE_NOTIFICATION_ID, mLastID);
        edit.apply();
    }

    /**
     * Removes shown notifications, cancels the alarms whose request codes run from 0 up to the
     * stored counter, and then resets the counter and the stored repeating list.
     */
    public static void ClearNotification()
    {
        SharedPreferences mSharedPreference = UnityPlayer.currentActivity.getSharedPreferences(NATIVE_NOTIFICATION_SHARE, Context.MODE_PRIVATE);
        mLastID = mSharedPreference.getInt(NATIVE_NOTIFICATION_ID, 0);

        // 알림OFF
        NotificationManager notificationManager = ((NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE));
        if (notificationManager != null)
        {
            notificationManager.cancelAll();
        }

        // 알람OFF
        final Intent mIntentNoti = new Intent(UnityPlayer.currentActivity, MOMNotification.class);
        mIntentNoti.setAction(NATIVE_NOTIFICATION);

        AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
        {
            for (int i = 0; i < mLastID; i++)
            {
                // Cancelling needs a PendingIntent that matches by intent and request code. The
                // flag here follows the same API split as scheduling.
                alarmManager.cancel(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.getBroadcast(UnityPlayer.currentActivity, i, mIntentNoti, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getBroadcast(UnityPlayer.currentActivity, i, mIntentNoti, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }

        // 초기화
        mLastID = 0;

        // 라스트ID 저장
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(NATIVE_NOTIFICATION_ID, mLastID);
        // Clears the list that boot restore reads, so cleared repeating notifications do not come
        // back after a restart.
        edit.putString(NATIVE_NOTIFICATION_MESSAGE, "");
        edit.apply();
    }

    /**
     * Builds and posts the notification from the alarm intent's extras; tapping it opens the app's
     * launcher activity. It then schedules the next repeat for repeating entries.
     */
    private static void Send(final Context pContext, final Intent pIntent)
    {
        final Bundle mBundle = pIntent.getExtras();
        final String mTitle = mBundle.getString(NATIVE_NOTIFICATION_TITLE);
        final String mMessage = mBundle.getString(NATIVE_NOTIFICATION_MESSAGE);
        final boolean mIsRepeat = mBundle.getBoolean(NATIVE_NOTIFICATION_REPEAT);
        final int mLastID = mBundle.getInt(NATIVE_NOTIFICATION_ID);

        Class cls = null;
        try
		{
            final String mPackageName = pContext.getPackageName();
            final Intent launchIntent = pContext.getPackageManager().getLaunchIntentForPackage(mPackageName);

			// If the package has no launch intent or the class cannot be loaded, the exception is
			// caught and cls stays null. The method then returns, showing nothing and not
			// scheduling a repeat.
			String mClassName = launchIntent.getComponent().getClassName();
			cls = Class.forName(mClassName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (cls == null)
        {
            return;
        }

        final Intent mIntentFlag = new Intent(pContext, cls);
        final NotificationManager notificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            pendingIntent = PendingIntent.getActivity(pContext, mLastID, mIntentFlag, PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntent = PendingIntent.getActivity(pContext, mLastID, mIntentFlag, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // small_icon
        int smallIconID = pContext.getResources().getIdentifier("app_notification_icon", "drawable", pContext.getPackageName());
        if (smallIconID == 0)
        {
            smallIconID = pContext.getApplicationInfo().icon;
        }

        Notification mNotification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (notificationManager != null)
            {
                NotificationChannel channel = notificationManager.getNotificationChannel(NATIVE_NOTIFICATION);
                // The channel is created only the first time; later calls reuse the registered
                // one.
                if (channel == null)
                {
                    channel = new NotificationChannel(NATIVE_NOTIFICATION, NATIVE_NOTIFICATION, NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription(NATIVE_NOTIFICATION);
                    notificationManager.createNotificationChannel(channel);
                }

                channel.setShowBadge(true);
            }

            Notification.Builder builder = new Notification.Builder(pContext, NATIVE_NOTIFICATION);
            builder.setContentIntent(pendingIntent);
            builder.setContentText(mMessage);
            builder.setContentTitle(mTitle);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(smallIconID);
            builder.setLargeIcon(MOMUtil.getAppIcon(pContext));
            mNotification = builder.build();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // API 23 to 25 has no channels, so the compat builder is built without a channel id.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(pContext);
            builder.setContentIntent(pendingIntent);
            builder.setContentText(mMessage);
            builder.setContentTitle(mTitle);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(smallIconID);
            builder.setLargeIcon(MOMUtil.getAppIcon(pContext));
            mNotification = builder.build();
        }
        else
        {
            Notification.Builder builder = new Notification.Builder(pContext);
            builder.setContentIntent(pendingIntent);
            builder.setContentText(mMessage);
            builder.setContentTitle(mTitle);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(smallIconID);
            builder.setLargeIcon(MOMUtil.getAppIcon(pContext));
            mNotification = builder.build();
        }

        if (mNotification != null && notificationManager != null)
        {
            // Each notification uses its own id, so several can be shown at once instead of
            // replacing each other.
            notificationManager.notify(mLastID, mNotification);
        }

        // 재예약
        if (mIsRepeat)
        {
            // The next time is counted from delivery, not from the original time. The call uses
            // the private overload, so it adds nothing to the stored list.
            final long mTime = android.text.format.DateUtils.DAY_IN_MILLIS + System.currentTimeMillis();
            SendNotification(pContext, mTitle, mMessage, mTime, true);
        }
    }

    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
        // After a reboot the system has dropped all alarms, so repeating entries are read from
        // preferences and scheduled again.
        if (NATIVE_ACTION_BOOT.equals(pIntent.getAction()))
        {
            try
            {
                SharedPreferences pref = pContext.getSharedPreferences(NATIVE_NOTIFICATION_SHARE, Context.MODE_PRIVATE);
                String mString = pref.getString(NATIVE_NOTIFICATION_MESSAGE, "");

                if (!mString.isEmpty())
                {
                    JSONArray mJSONArray = new JSONArray(mString);
                    for (int i = 0; i < mJSONArray.length(); i++)
                    {
                        // An entry that fails to split or parse is skipped, and the rest are
                        // still restored.
                        try
                        {
                            String[] mArray = mJSONArray.getString(i).split(NATIVE_NOTIFICATION_SPLIT);
                            // Fields are title, message and time in that order. The private
                            // overload is used, so restoring does not append duplicates to the
                            // stored list.
                            MOMNotification.SendNotification(pContext, mArray[0], mArray[1], Long.parseLong(mArray[2]), true);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (NATIVE_NOTIFICATION.equals(pIntent.getAction()))
        {
            Send(pContext, pIntent);
        }
    }
}
