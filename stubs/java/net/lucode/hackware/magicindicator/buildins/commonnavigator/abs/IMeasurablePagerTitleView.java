// Stand-in for MagicIndicator (net.lucode.hackware:magicindicator), interface
// net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView: a
// tab title that also tells where its text sits, so the indicator line can match the text.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
