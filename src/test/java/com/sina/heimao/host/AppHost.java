package com.sina.heimao.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The app's host here (README: "Start the app"): starts an activity as the launcher would, lets
 * the main looper run, taps the views whose text is named in host.click (as a user would) and
 * follows the activities the app starts, then prints the texts on screen and writes a PNG of the
 * window to target/app-host.png. Left out of the default test run.
 * <p>
 * -Dhost.activity=class (default the launcher), -Dhost.uri=data Uri, -Dhost.extras=k=v;k=v,
 * -Dhost.click=text1,text2
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String uri = System.getProperty("host.uri", "");
        if (!uri.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        for (String pair : System.getProperty("host.extras", "").split(";")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Class<? extends Activity> start = Class.forName(System.getProperty("host.activity",
                "com.sina.heimao.SplashActivity")).asSubclass(Activity.class);
        Activity current = follow(start(start, intent));
        for (String text : System.getProperty("host.click", "").split(",")) {
            if (text.isEmpty()) {
                continue;
            }
            View target = find(current, text);
            if (target == null) {
                System.out.println("[host] nothing on screen reads \"" + text + "\"");
                continue;
            }
            System.out.println("[host] tap \"" + text + "\"");
            target.performClick();
            current = follow(current);
        }
        System.out.println("[host] on screen: " + current.getClass().getName());
        for (View root : onScreen(current)) {
            for (TextView view : textViews(root)) {
                if (view.getText().length() > 0) {
                    System.out.println("[host]   " + view.getText());
                }
            }
        }
        File png = new File("target/app-host.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screenshot(current).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] window saved to " + png.getAbsolutePath());
    }

    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Runs the main looper for a second while background answers arrive, then lets 500 ms pass. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Lets the app run, and starts each activity it asks for, as the system would: the one below
     * is paused and stopped, then destroyed when the app has finished it, else hidden.
     */
    private static Activity follow(Activity current) throws InterruptedException {
        for (int hop = 0; hop < 5; hop++) {
            settle();
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(current.getPackageName())) {
                return current;
            }
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("[host] start " + cls.getName() + (next.getData() == null ? "" : " " + next.getData()));
                ActivityController<? extends Activity> below = CONTROLLERS.remove(current);
                below.pause();
                current = start(cls, next);
                below.stop();
                if (below.get().isFinishing()) {
                    below.destroy();
                } else {
                    below.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
                }
            } catch (ClassNotFoundException e) {
                return current;
            }
        }
        settle();
        return current;
    }

    /** The windows, bottom first (the activities, each followed by its dialogs). */
    private static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            roots.add(global.getRootView(name));
        }
        return roots;
    }

    /** The activity's window first, then its dialogs; the windows of stopped activities are hidden. */
    private static List<View> onScreen(Activity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (View root : roots()) {
            if (root != windows.get(0) && root.getVisibility() == View.VISIBLE) {
                windows.add(root);
            }
        }
        return windows;
    }

    private static View find(Activity current, String text) {
        List<View> roots = onScreen(current);
        for (int r = roots.size() - 1; r >= 0; r--) {
            for (TextView view : textViews(roots.get(r))) {
                if (text.equals(view.getText().toString())) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The shown text views of a window, breadth first. */
    private static List<TextView> textViews(View root) {
        List<TextView> found = new ArrayList<>();
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && view.isShown()) {
                found.add((TextView) view);
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        return found;
    }

    /** The activity's window with its dialogs drawn over it. */
    private static Bitmap screenshot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : onScreen(activity)) {
            // The host lays each window out at the screen's size before drawing it.
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            root.draw(canvas);
        }
        return bitmap;
    }
}
