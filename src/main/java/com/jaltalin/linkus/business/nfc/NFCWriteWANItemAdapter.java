/*
 * Binds each NFCWriteItem row of a WAN settings list to a label, a required marker and either an
 * editable field or a read-only mode label. The row whose key is the WAN mode key shows a section
 * header and a text label that names the mode, and hides the field. Every other row shows the
 * field, which takes free text for two keys and only digits and dots for the rest. Edits reach the
 * item through a watcher that is attached only while the field has focus. The watcher is also kept
 * in the field's view tag so that the next bind of a recycled row can detach it first.
 */
package com.jaltalin.linkus.business.nfc;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;

import com.jaltalin.linkus.model.NFCWriteItem;
import app.blur.SimpleTextWatcher;

import java.util.List;

/** Adapter for the WAN items of the NFC write screen. */
public class NFCWriteWANItemAdapter extends BaseQuickAdapter<NFCWriteItem, BaseViewHolder> {

    public NFCWriteWANItemAdapter(List<NFCWriteItem> data) {
        super(R.layout.item_nfc_write, data);
        addChildClickViewIds(R.id.tvValue);
    }

    private static void toggleTextWatcher(EditText editText, SimpleTextWatcher textWatcher, View view, boolean hasFocus) {
        if (hasFocus) {
            editText.addTextChangedListener(textWatcher);
        } else {
            editText.removeTextChangedListener(textWatcher);
        }
    }

    private static void focusEditText(EditText editText, View v) {
        editText.requestFocus();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NFCWriteItem item) {
        EditText recycledEditText = helper.getView(R.id.etValue);
        Object oldWatcher = recycledEditText.getTag(R.id.etValue);
        if (oldWatcher instanceof SimpleTextWatcher) {
            recycledEditText.removeTextChangedListener((SimpleTextWatcher) oldWatcher);
        }
        helper.setText(R.id.tvTag, item.getTitle());
        helper.setText(R.id.etValue, item.getValue());
        helper.setVisible(R.id.ivRequired, item.isRequired());
        helper.setEnabled(R.id.tvValue, item.isEditable());

        // WAN mode row
        if (NFCConstants.KEY_WAN_MODE.equals(item.getKey())) {
            helper.setGone(R.id.tvSection, false);
            helper.setText(R.id.tvSection, R.string.nfc_tag_wan);
            helper.setGone(R.id.tvValue, false);
            helper.setGone(R.id.etValue, true);

            // Chooses the mode label: the static-IP value gives the static IP string, the PPPoE
            // value gives the PPPoE string, and any other value, null included, gives DHCP,
            // because equals is called on the constants.
            helper.setText(R.id.tvValue, NFCConstants.WAN_MODE_STATIC_IP.equals(item.getValue()) ?
                    R.string.nfc_wan_static_ip_address : NFCConstants.WAN_MODE_PPPOE.equals(item.getValue()) ?
                    R.string.nfc_wan_pppoe : R.string.nfc_wan_dhcp);
        } else {
            helper.setGone(R.id.tvSection, true);
            helper.setGone(R.id.tvValue, true);
            helper.setGone(R.id.etValue, false);
        }

        // Free text for the two text fields, otherwise digits and dots only
        EditText editText = helper.getView(R.id.etValue);

        if (NFCConstants.KEY_FIRST_TEXT_FIELD.equals(item.getKey()) || NFCConstants.KEY_SECOND_TEXT_FIELD.equals(item.getKey())) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        }

        helper.setVisible(R.id.ivRequired, item.isRequired());

        // The watcher captures this bind's item, so while it is attached each edit overwrites that
        // item's value with the whole field text.
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String inputText = editText.getText().toString();
                item.setValue(inputText);
            }
        };

        editText.setTag(R.id.etValue, textWatcher);
        // A row rebound while its field already has focus gets no focus-change event, so the
        // watcher is attached here instead.
        if (editText.hasFocus()) {
            editText.addTextChangedListener(textWatcher);
        }

        // Add or remove the listener based on whether the EditText gains or loses focus
        editText.setOnFocusChangeListener((view, hasFocus) -> toggleTextWatcher(editText, textWatcher, view, hasFocus));

        // Bind click event to field title
        helper.getView(R.id.tvTag).setOnClickListener(v -> focusEditText(editText, v));
    }
}
