package com.jaltalin.linkus.libs.widget.alphalistview;

import java.io.Serializable;

/**
 * Base of models that sort and search by their name's pinyin.
 */
public abstract class SortableModel implements Serializable {

    public abstract String getName();

    public abstract void setName(String name);

    public abstract PinyinModel getPinyinModel();
}
