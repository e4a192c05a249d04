package com.dorrimex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorrimex.nonogram.jigsaw.AppActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, from the manifest's launch intent, and reads what comes back to
 * Unity and what the stand-ins logged.
 */
public abstract class LaunchedApp {
    /**
     * Both are null until launch() has run.
     */
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    protected AppActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume, as a real launch does.
        controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
        activity = controller.get();
        // Runs the work posted during startup, so a test sees the launch's results as soon as
        // launch() returns.
        idle();
        return activity;
    }

    /** init(1), with a remote config fetch that answers these values (JSON). */
    protected static void initFetching(String values) throws IOException {
        // FirebaseRemoteConfig reads its fetch answer from the file named by this property.
        File file = File.createTempFile("remote-config", ".json");
        Files.write(file.toPath(), values.getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
        try {
            MOM.ins().init(1);
            // Idling stays inside the try, so the fetch posted to the looper runs while the
            // property is still set. The finally block makes later fetches run without a file
            // again.
            idle();
        } finally {
            System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass, for the ad manager's timers, while the main looper runs. */
    protected static void waitReal(long millis) throws InterruptedException {
        // Sleeps and advances the looper clock by the same 50 ms, so timers on real time and on
        // looper time both fire. millis rounds up to a multiple of 50.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        idle();
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The bodies sent to Unity under this prefix, e.g. "OnSendCallback 7" or "OnSendEvent Ad.Banner". */
    protected static List<String> sent(String prefix) {
        List<String> bodies = new ArrayList<>();
        for (String message : logs("Unity")) {
            // Unity messages look like "Client.<prefix>|<body>". Matching through the '|' keeps
            // "OnSendCallback 1" from also taking "OnSendCallback 13". The body is everything
            // after the first '|', so a '|' inside the body is kept.
            if (message.startsWith("Client." + prefix + "|")) {
                bodies.add(message.substring(message.indexOf('|') + 1));
            }
        }
        return bodies;
    }

    /** The only answer to callback id cb. */
    protected static String answer(int cb) {
        List<String> answers = sent("OnSendCallback " + cb);
        // An answer that is missing, or one sent twice, fails the test.
        if (answers.size() != 1) {
            throw new AssertionError("callback " + cb + " answered " + answers);
        }
        return answers.get(0);
    }
}
