// Stand-in for kale CommonAdapter (com.github.tianzhijiexian:CommonAdapter), class
// kale.adapter.CommonAdapter: a ListView/GridView adapter over a list whose rows are drawn by the
// AdapterItem that createItem makes; a row view is inflated once and its item reused.
package kale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daren.ring.R;

import java.util.ArrayList;
import java.util.List;

import kale.adapter.item.AdapterItem;

public abstract class CommonAdapter<T> extends BaseAdapter {
    private List<T> data;
    private final int viewTypeCount;

    public CommonAdapter(@Nullable List<T> data, int viewTypeCount) {
        this.data = data == null ? new ArrayList<>() : data;
        this.viewTypeCount = viewTypeCount;
    }

    /** Makes the AdapterItem for a new row of this type. */
    @NonNull
    public abstract AdapterItem createItem(Object type);

    /** The row type of an item; one type unless overridden. */
    @NonNull
    public Object getItemType(T t) {
        return -1;
    }

    public void setData(@Nullable List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    @NonNull
    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    private final List<Object> types = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        Object type = getItemType(data.get(position));
        int index = types.indexOf(type);
        if (index < 0) {
            types.add(type);
            index = types.size() - 1;
        }
        return index;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem<T> item;
        if (convertView == null) {
            item = createItem(getItemType(data.get(position)));
            convertView = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false);
            convertView.setTag(R.id.kale_adapter_item, item);
            item.bindViews(convertView);
            item.setViews();
        } else {
            item = (AdapterItem<T>) convertView.getTag(R.id.kale_adapter_item);
        }
        item.handleData(data.get(position), position);
        return convertView;
    }
}
