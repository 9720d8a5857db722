// Stand-in for MagicIndicator (net.lucode.hackware:magicindicator), interface
// commonnavigator.abs.IMeasurablePagerTitleView under the shrunk name the callers use (cb.b_2):
// one tab title that follows the pager (c selected, a deselected, b entering, d leaving, with the
// share of the move done) and tells where its text sits, for the indicator under it.
package cb;

public interface b_2 {
    /** onDeselected. */
    void a(int index, int totalCount);

    /** onEnter: this tab is becoming the selected one, enterPercent of the way. */
    void b(int index, int totalCount, float enterPercent, boolean leftToRight);

    /** onSelected. */
    void c(int index, int totalCount);

    /** onLeave: this tab is giving up the selection, leavePercent of the way. */
    void d(int index, int totalCount, float leavePercent, boolean leftToRight);

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
