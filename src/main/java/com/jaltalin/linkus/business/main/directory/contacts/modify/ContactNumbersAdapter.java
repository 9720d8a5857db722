/*
 * Shows the contact's phone number rows (view type 0) plus an add-number row (type 1), and
 * registers clicks on the tag, tag icon, delete and add buttons for the surrounding screen to
 * handle. Type-0 rows limit input to 31 characters, with a dial pattern on supported servers or a
 * phone-format pattern otherwise, and copy edits back into the row's NumberItemModel through a
 * watcher attached only while the field has focus.
 */
package com.jaltalin.linkus.business.main.directory.contacts.modify;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.model.NumberItemModel;

import java.util.List;

import app.login.LoginManager;

import app.blur.SimpleTextWatcher;

public class ContactNumbersAdapter extends BaseMultiItemQuickAdapter<NumberItemModel, BaseViewHolder> {

    ContactNumbersAdapter(List<NumberItemModel> data) {
        super(data);
        // The item type taken from each NumberItemModel picks the layout: 0 gives an editable
        // number row, 1 the add-button row.
        addItemType(0, R.layout.item_contacts_mobile);
        addItemType(1, R.layout.item_contacts_add);
        addChildClickViewIds(R.id.tv_number_tag, R.id.iv_tag, R.id.iv_delete);
        addChildClickViewIds(R.id.btn_add_number);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, NumberItemModel item) {
        // Type 1 gets no binding; its layout is static apart from the registered click.
        switch (holder.getItemViewType()) {
            case 0:
                holder.setText(R.id.tv_number_tag, item.getTag());
                holder.setText(R.id.et_number, item.getNumber());
                EditText editText = holder.getView(R.id.et_number);
                if (LoginManager.getInstance().isSupportedServer()) {
                    EditTextHelper.applyFilter(editText, 31, RegexUtils.getDialPattern(), true);
                } else {
                    EditTextHelper.applyFilter(editText, 31, RegexUtils.getPhoneFormatPattern(), true);
                }

                // A new watcher is made on each bind, and it writes the field's current text into
                // the model bound at that time.
                SimpleTextWatcher textWatcher =
                        new SimpleTextWatcher() {
                            @Override
                            public void afterTextChanged(Editable s) {
                                String number = editText.getText().toString();
                                item.setNumber(number);
                            }
                        };
                editText.setOnFocusChangeListener(
                        new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // The setText above runs before this listener is set, so it only
                                // reaches the model if a watcher is already attached to the view.
                                if (hasFocus) {
                                    // Listen the text change only when editor got the focus.
                                    editText.addTextChangedListener(textWatcher);
                                } else {
                                    // Remove the listener when focus is lost.
                                    editText.removeTextChangedListener(textWatcher);
                                }
                            }
                        });
                break;
        }
    }
}
