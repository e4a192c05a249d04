import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorrimex.MOM;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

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
 * main looper run, and prints what comes back to Unity and what the stand-ins logged.
 * A line is a MOM method's name and its arguments as a JSON array, e.g. getConfig ["CHANNEL_NAME"];
 * "wait <ms>" lets that much real time pass; lines starting with # are comments.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGame {
    private int printed = 0;

    @Test
    public void play() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        step(0);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            if (words[0].equals("wait")) {
                step(Long.parseLong(words[1]));
                continue;
            }
            Object result = call(words[0], new JSONArray(words.length > 1 ? words[1] : "[]"));
            if (result != null) {
                System.out.println("  returns " + result);
            }
            step(0);
        }
    }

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
        throw new NoSuchMethodException(name + " with " + args.length() + " arguments");
    }

    /** Runs the main looper, letting millis of real time pass, then prints the new log lines. */
    private void step(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(printed, logs.size())) {
            System.out.println("  " + item.tag + ": " + item.msg);
        }
        printed = logs.size();
    }
}
