package com.jaltalin.linkus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: Robolectric creates App from the manifest, the launcher
 * (WelcomeActivity) is launched, the activities it starts are followed, and each screen is
 * printed (visible texts and view ids, and a showing dialog).
 * <pre>
 * mvn -B test -Dtest=StartApp
 *   -Dlinkus.consent=accept|decline     answer the first-run privacy dialog if it shows
 *   -Dlinkus.input=id=text,id=text      type into views of the screen reached (by id name)
 *   -Dlinkus.click=id                   then click that view and follow again
 *   -Dlinkus.log=true                   print the app's log too
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("linkus.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // Robolectric's clock, which the PBX keeps too, starts at the date, as a phone's does.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // By name, so this file compiles while the launch chain is still out of the build.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName("com.jaltalin.linkus.business.WelcomeActivity");
        Activity current = Robolectric.buildActivity(launcher).setup().get();
        settle();
        print(current);

        String consent = System.getProperty("linkus.consent", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!consent.isEmpty() && dialog != null && dialog.isShowing()) {
            View button = dialog.findViewById(id(current, "accept".equals(consent) ? "btn_ok" : "btn_cancel"));
            button.performClick();
            settle();
        }
        current = follow(current);

        String input = System.getProperty("linkus.input", "");
        if (!input.isEmpty()) {
            for (String pair : input.split(",")) {
                String[] kv = pair.split("=", 2);
                TextView field = current.findViewById(id(current, kv[0]));
                field.requestFocus();   // typed as a user would, into the focused field
                field.setText(kv.length > 1 ? kv[1] : "");
            }
        }
        String click = System.getProperty("linkus.click", "");
        if (!click.isEmpty()) {
            current.findViewById(id(current, click)).performClick();
            settle();
            current = follow(current);
        }
    }

    /** Launches each activity the current one starts, until none is started; prints each. */
    private static Activity follow(Activity current) throws Exception {
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Intent later;
            while ((later = shadowOf(current).getNextStartedActivity()) != null && later.getComponent() != null) {
                next = later;   // startActivities: the last one is on top
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            current = Robolectric.buildActivity(cls, next).setup().get();
            settle();
            print(current);
        }
        return current;
    }

    /** Lets background work finish and the main looper run what it posts. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void print(Activity activity) {
        System.out.println("=== screen: " + activity.getClass().getName());
        dump(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            System.out.println("=== dialog");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = "";
        if (view.getId() != View.NO_ID) {
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                name = "#" + Integer.toHexString(view.getId());
            }
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (!name.isEmpty() || (text != null && text.length() > 0)) {
            System.out.println(indent + view.getClass().getSimpleName()
                    + (name.isEmpty() ? "" : " id/" + name)
                    + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
