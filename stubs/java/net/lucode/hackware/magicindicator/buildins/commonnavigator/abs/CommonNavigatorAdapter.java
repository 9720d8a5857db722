// Stand-in for MagicIndicator (net.lucode.hackware:magicindicator), class
// net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter: says
// how many tabs a CommonNavigator has, makes each tab's title view and the indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The mark under the selected tab, or null for none. */
    public abstract IPagerIndicator getIndicator(Context context);
}
