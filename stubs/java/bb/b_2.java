// Stand-in for MagicIndicator (net.lucode.hackware:magicindicator), class
// buildins.UIUtil under the shrunk name the callers use (bb.b_2): a is dip2px.
package bb;

import android.content.Context;

public final class b_2 {
    private b_2() {
    }

    /** dip2px: dp to pixels for the context's screen density, rounded. */
    public static int a(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
