package com.elmetra.tvsport.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Robolectric plays the device. It creates the application from the manifest,
 * launches the launcher activity, and then reads remote keys from standard input, one a line:
 * up, down, left, right, ok, back, "wait N" (N seconds of app time), "launch" (open the app again once it
 * has closed: a later run, with what the app kept), "approve" (the phone approves the pending login pass
 * code at the backend stand-in, which this start starts), or the fake watch's "sample X Y Z BPM" (a sensor
 * sample) and "press pause|resume|finish". After each it prints the
 * screen: the current activity, open dialogs, the focused view and the visible texts (and the watch's cast screen).
 * Started by README's start command (JUnitCore through exec, since surefire does not pass stdin);
 * its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = TvPlayback.LoopingMediaPlayer.class)
public class AppStart {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final PrintStream out = System.out;
    private CharSequence lastToast;
    private volatile boolean inputEnded;
    private standin.ble.FakeWatch watch;
    private String watchShown = "";

    @BeforeClass
    public static void backend() throws Exception {
        // the backend stand-in, set before the app's onCreate, which reports the device's identity
        String backend = standin.backend.BackendStandIn.start();
        System.setProperty("elmetra.api.base", backend);
        System.setProperty("elmetra.deviceid.base", backend);
    }

    @Test
    public void start() throws Exception {
        // the app may end its own process (exitProcess, killProcess): say so, as the TV would show the launcher
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!inputEnded) out.println("== the app's process has ended");
        }));
        watch = standin.ble.FakeWatch.install(); // the fake watch
        TvPlayback.install(); // the TV's media player and clock
        providers();
        // the TV draws a frame every 16 ms of app time: an endless animation (the dance strip's bounce) lets `wait` end
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // the TV's storage: 2 GB free
        launchApp();
        print("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] words = line.split("\\s+");
            switch (words[0]) {
                case "up": key(KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP); break;
                case "down": key(KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN); break;
                case "left": key(KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT); break;
                case "right": key(KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT); break;
                case "ok": key(KeyEvent.KEYCODE_DPAD_CENTER, 0); break;
                case "back": key(KeyEvent.KEYCODE_BACK, 0); break;
                case "home": // what the system does on the home key: it closes system dialogs, reason "homekey"
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
                    break;
                case "wait": settle(words.length > 1 ? Double.parseDouble(words[1]) : 1); break;
                case "launch":
                    if (stack.isEmpty()) launchApp();
                    break;
                case "approve": out.println("approved pass code: " + standin.backend.BackendStandIn.approvePending(words.length > 1 ? words[1] : null)); break; // the phone's part (for the given user)
                case "watch": watch.silent = words.length > 1 && words[1].equals("off"); break; // the watch stops (off) or starts (on) answering
                case "sample": // the watch's sensor stream: one sample (acceleration x y z in g, heart rate)
                    float[] acc = {Float.parseFloat(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3])};
                    Thread.sleep(1000); // the app's sensor decoder passes on at most one heart rate per 0.9 s of wall-clock time
                    if (!watch.sample(acc, new float[3], Integer.parseInt(words[4]))) out.println("the watch is not streaming");
                    break;
                case "press": watch.press(java.util.Arrays.asList("pause", "resume", "finish").indexOf(words[1]) + 1); break; // the watch's buttons
                default: out.println("? unknown key: " + line + " (up down left right ok back home wait N launch approve [USER] watch on|off sample X Y Z BPM press pause|resume|finish)"); continue;
            }
            settle(0.2);
            print(line);
        }
        inputEnded = true;
    }

    /** What Android does as the app's process starts: it creates the manifest's content providers. */
    @SuppressWarnings("unchecked")
    private void providers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers;
        for (android.content.pm.ProviderInfo p : providers == null ? new android.content.pm.ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider((Class<? extends android.content.ContentProvider>) Class.forName(p.name), p.authority);
        }
    }

    /** What the launcher does: starts the manifest's launcher activity. */
    private void launchApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        String launcherClass = info != null ? info.activityInfo.name : app.getPackageName() + ".SplashActivity";
        // the TV plays its animations at normal speed
        android.provider.Settings.Global.putFloat(app.getContentResolver(), android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        launch(new Intent(launcher).setClassName(app, launcherClass));

    }

    private void launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (!stack.isEmpty()) top().pause().stop();
        stack.add(controller);
        controller.setup();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Lets the given seconds of app time pass, starting the activities asked for and closing the finished ones. */
    private void settle(double seconds) throws Exception {
        long end = SystemClock.uptimeMillis() + (long) (seconds * 1000);
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activities();
        } while (SystemClock.uptimeMillis() < end && !stack.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        activities();
    }

    private void activities() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                launch(next);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    if (!c.get().isDestroyed()) {
                        if (wasTop) c.pause().stop();
                        c.destroy();
                    }
                    if (wasTop && !stack.isEmpty()) top().restart().start().resume();
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Dialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() ? latest : null;
    }

    private void key(int keyCode, int direction) {
        if (stack.isEmpty()) return;
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().get().getWindow().getDecorView();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        boolean handled = dialog != null ? dialog.dispatchKeyEvent(down) : top().get().dispatchKeyEvent(down);
        handled |= dialog != null ? dialog.dispatchKeyEvent(up) : top().get().dispatchKeyEvent(up);
        if (!handled && direction != 0) {
            // what the view root does with an arrow that nothing took: move the focus
            View focused = root.findFocus();
            View target = focused != null ? focused.focusSearch(direction) : root.focusSearch(direction);
            if (target != null) target.requestFocus(direction);
        }
    }

    private void print(String what) {
        out.println("== after: " + what);
        if (stack.isEmpty()) {
            out.println("the app has closed (\"launch\" opens it again)");
            return;
        }
        Activity activity = top().get();
        out.println("activity: " + activity.getClass().getName());
        Dialog dialog = dialog();
        if (dialog != null) out.println("dialog: " + dialog.getClass().getName());
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        out.println("focused: " + describe(root.findFocus()));
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        out.println("texts: " + texts);
        if (dialog != null) {
            List<String> dialogTexts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), dialogTexts);
            out.println("dialog texts: " + dialogTexts);
        }
        java.util.Map<Integer, Object> cast = watch.screen; // what the app last cast to the watch's screen, when it changed
        String shown = cast.isEmpty() ? "" : cast.get(1) + ", " + status(cast.get(3)) + ", " + cast.get(5) + " " + cast.get(8) + "/" + cast.get(7)
                + ", " + cast.get(9) + " s, 平均心率 " + cast.get(10) + ", " + cast.get(4) + " 千卡";
        if (!shown.equals(watchShown)) out.println("watch: " + shown);
        watchShown = shown;
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) out.println("toast: " + toast);
        lastToast = toast;
        out.flush();
    }

    private static String status(Object value) {
        for (app.training.CourseStatus s : app.training.CourseStatus.values()) if (value != null && s.getValue() == (Integer) value) return s.name();
        return String.valueOf(value);
    }

    private String describe(View view) {
        if (view == null) return "none";
        String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "no id";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + " #" + id + text;
    }

    private void texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof android.webkit.WebView) {
            into.add("[web page " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl() + "]");
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) into.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), into);
        }
    }
}
