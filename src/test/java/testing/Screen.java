/*
 * Walks an activity's view tree depth-first from the decor view, either to gather the visible
 * texts or to find one view to tap in a Robolectric test. Every walk prunes the same way: a view
 * that is not VISIBLE hides its whole subtree, even when its children are marked visible. The tap
 * helpers click, then call frames(), so layout and posted work settle before the test asserts
 * anything.
 */
package testing;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.libs.base.CustomClipPagerTitleView;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What a screen shows: the texts of its visible views. */
public final class Screen {

    private Screen() {
    }

    /** The visible texts of the activity's window, one string, separated by "|". */
    public static String texts(Activity activity) {
        // Every non-empty text is followed by '|', so the views "Home" and "Files" give
        // "Home|Files|". An empty result means nothing visible has text.
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // The check reads only this view's own flag, so returning here is what stops hidden
        // ancestors from leaking their children's texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Lets a second of frames run (layout, page scrolls, debounced work). */
    public static void frames() throws InterruptedException {
        // Each of the 10 rounds advances the paused main looper by 100 ms (1 s in all) and runs
        // the tasks that come due. The 20 ms sleep gives other threads real time to post their
        // results back.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Taps the pager title (an indicator tab) with that text. */
    public static void tapTitle(Activity activity, String title) throws InterruptedException {
        View view = find(activity.getWindow().getDecorView(), title, true);
        if (view == null) {
            throw new AssertionError("no title " + title + " in " + texts(activity));
        }
        // performClick calls the click listener directly, with no touch event.
        view.performClick();
        frames();
    }

    /** Taps the list row that shows that text. */
    public static void tapRow(Activity activity, String text) throws InterruptedException {
        rowOf(activity, text).performClick();
        frames();
    }

    /** The list row that shows that text. */
    public static View rowOf(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text, false);
        if (view == null) {
            throw new AssertionError("no row " + text + " in " + texts(activity));
        }
        // Climbs to the direct child of the RecyclerView, which is the whole row. The text must
        // sit inside a RecyclerView, or the climb runs past the root and throws.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text, boolean title) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Title mode compares with equals and skips plain TextViews. Row mode uses contentEquals,
        // so a styled CharSequence still matches its plain characters.
        if (title && view instanceof CustomClipPagerTitleView && text.equals(((CustomClipPagerTitleView) view).getText())) {
            return view;
        }
        if (!title && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The first match in depth-first order wins, so a text shown twice resolves to the
                // earlier one in the tree.
                View found = find(group.getChildAt(i), text, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
