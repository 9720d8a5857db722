/*
 * Lists the detail rows of one extension. Each ExtDetailModel's type chooses between two
 * providers: the extension detail provider, given the activity and the fromCdr flag, and the
 * department provider.
 */
package com.jaltalin.linkus.business.main.directory.ext.detail;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.model.ExtDetailModel;

import java.util.List;

import app.contacts.DepartmentItemProvider;
import app.contacts.ExtensionDetailProvider;

/**
 * 详细信息
 */
public class ExtDetailAdapter extends BaseProviderMultiAdapter<ExtDetailModel> {

    public ExtDetailAdapter(@Nullable List<ExtDetailModel> data, Activity activity, boolean fromCdr) {
        super(data);
        ExtensionDetailProvider extensionDetailProvider = new ExtensionDetailProvider(activity, fromCdr);
        DepartmentItemProvider departmentItemProvider = new DepartmentItemProvider();
        addItemProvider(extensionDetailProvider);
        addItemProvider(departmentItemProvider);
    }

    @Override
    protected int getItemType(@NonNull List<? extends ExtDetailModel> data, int position) {
        // The row type comes from the model itself. ExtensionDetailFragment builds type 0 for the
        // extension, mobile and email rows and type 1 for organization names.
        return data.get(position).getType();
    }
}
