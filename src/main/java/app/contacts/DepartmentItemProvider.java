/*
 * Item provider for view type 1. It writes an ExtDetailModel's tag into tv_value of the department
 * row layout. Any other item object leaves the row as it was.
 */
package app.contacts;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.ExtDetailModel;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class DepartmentItemProvider extends BaseItemProvider<Object> {

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_contacts_department;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object item) {
        if(item instanceof ExtDetailModel){
            helper.setText(R.id.tv_value, ((ExtDetailModel) item).getTag());
        }
    }
}
