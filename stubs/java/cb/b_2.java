// Stand-in for MagicIndicator (net.lucode.hackware:magicindicator), interface
// commonnavigator.abs.IMeasurablePagerTitleView under the shrunk name the callers use (cb.b_2):
// a tab title that also tells where its text sits, so the indicator line can match the text.
package cb;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public interface b_2 extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
