import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorrimex.MOM;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The Unity game's part, to try the app here: launches the manifest's launcher activity, makes
 * each call of the calls file (system property "calls") on MOM.ins() as the game would, lets the
 * main looper run, and prints what comes back to Unity, what the stand-ins logged and the
 * notifications posted.
 * A line is a MOM method's name and its arguments as a JSON array, e.g. getConfig ["CHANNEL_NAME"];
 * "wait <ms>" lets that much real time pass; lines starting with # are comments.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGame {
    /**
     * Count of ShadowLog entries already printed, so each step prints only the lines logged since
     * the last one.
     */
    private int printed = 0;
    /**
     * Notifications already printed; getAllNotifications returns every one still posted, so the
     * set keeps each from being printed again.
     */
    private final Set<Notification> shown = new HashSet<>();

    @Test
    public void play() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // As Android's package manager does, it answers the app's icon resource (a bitmap).
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Launches the class the launcher intent names, through create, start and resume;
        // asSubclass throws if that class is not an Activity.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Prints what the launch itself logged, before the first call.
        step(0);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A limit of 2 keeps the JSON array in one piece even when it has spaces inside.
            String[] words = line.split("\\s+", 2);
            if (words[0].equals("wait")) {
                // A "wait" line without a number, or with a non-number, throws and ends the run.
                step(Long.parseLong(words[1]));
                continue;
            }
            // A line with only a method name calls it with no arguments.
            Object result = call(words[0], new JSONArray(words.length > 1 ? words[1] : "[]"));
            if (result != null) {
                System.out.println("  returns " + result);
            }
            step(0);
        }
    }

    /**
     * Invokes the first public MOM method with this name and argument count. Only int, long and
     * boolean parameters are converted; any other parameter gets the JSON value's text, so a
     * nested object is passed as its JSON string.
     */
    private static Object call(String name, JSONArray args) throws Exception {
        for (Method method : MOM.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = types[i] == int.class ? args.getInt(i) : types[i] == long.class ? args.getLong(i)
                            : types[i] == boolean.class ? (Object) args.getBoolean(i) : args.get(i).toString();
                }
                return method.invoke(MOM.ins(), values);
            }
        }
        // A void method's invoke returns null, so nothing is printed for it.
        throw new NoSuchMethodException(name + " with " + args.length() + " arguments");
    }

    /** Runs the main looper, letting millis of real time pass, then prints the new log lines and notifications. */
    private void step(long millis) throws InterruptedException {
        // Real time passes in 50 ms slices, and the looper clock moves by the same amount, so code
        // on either clock sees the wait. millis rounds up to a multiple of 50: wait 120 sleeps 150
        // ms in three slices.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Also runs for millis 0, so work posted by the last call finishes before its output is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(printed, logs.size())) {
            System.out.println("  " + item.tag + ": " + item.msg);
        }
        printed = logs.size();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            if (shown.add(posted)) {
                System.out.println("  Notification: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / " + posted.extras.getString(Notification.EXTRA_TEXT));
            }
        }
    }
}
