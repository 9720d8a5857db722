package paging;

/**
 * 页面滚动
 */
public interface PageChangeListener {
    /**
     * 当页面滚动的时候调用
     *
     * @param position             当前页面位置（左边的那个）
     * @param positionOffset       偏移量
     * @param positionOffsetPixels 偏移像素
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * 当页面是选择状态时回调此方法
     *
     * @param position 当前选择的位置
     */
    void onPageSelected(int position);

    /**
     * 当页面状态改变时调用此方法
     *
     * @param state 页面状态
     */
    void onPageScrollStateChanged(int state);

    /**
     * Declared with no default body, so every implementer must supply one, even an empty one.
     */
    void onPageReset();

    /**
     * 页面完成滚动
     */
    void onPageFinished();
}
