// Stand-in for MagicIndicator (net.lucode.hackware:magicindicator), class
// net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData: where one tab
// and its text sit inside the navigator, for the indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;
}
