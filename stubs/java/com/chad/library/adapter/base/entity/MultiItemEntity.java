// Stand-in for BaseRecyclerViewAdapterHelper 3.x, interface
// com.chad.library.adapter.base.entity.MultiItemEntity: a row model that names its view type
// (BaseMultiItemQuickAdapter picks the layout registered for it).
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
