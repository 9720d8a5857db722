/*
 * Binds each NFCWriteItem to a row that shows either a read-only choice label (ethernet mode or
 * port type, mapped from the stored value) or an editable field whose typed text is copied back
 * into the item. A section header is shown above two specific title rows. Because rows are
 * recycled, convert first removes any watcher left on the EditText by an earlier binding. A focus
 * listener then attaches a fresh watcher while the field has focus and removes it on blur. The
 * view tag remembers the attached watcher so that the next bind can find it and detach it.
 */
package com.jaltalin.linkus.business.nfc;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.blur.SimpleTextWatcher;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;

import com.jaltalin.linkus.model.NFCWriteItem;

import java.util.List;

public class NFCWriteCommonItemAdapter extends BaseQuickAdapter<NFCWriteItem, BaseViewHolder> {

	public NFCWriteCommonItemAdapter(List<NFCWriteItem> data) {
		super(R.layout.item_nfc_write, data);
		// Registers tvValue as a child click target, so the hosting screen receives item-child
		// clicks only from the read-only value label, which it uses to open choice menus.
		addChildClickViewIds(R.id.tvValue);
	}

	@Override
	protected void convert(@NonNull BaseViewHolder helper, NFCWriteItem item) {
		// Headers are chosen by the item's title resource: the ethernet-mode row opens the basic
		// section and the IP-address row opens the LAN section; every other row hides the header.
		if (R.string.nfc_tag_ethernet_mode == item.getTitleRes()) {
			helper.setText(R.id.tvSection, R.string.nfc_tag_basic);
			helper.setGone(R.id.tvSection, false);
		} else if (R.string.nfc_tag_ip_addtess == item.getTitleRes()) {
			helper.setText(R.id.tvSection, R.string.nfc_tag_lan);
			helper.setGone(R.id.tvSection, false);
		} else {
			helper.setGone(R.id.tvSection, true);
		}
		// Must run before etValue gets its new text below; otherwise the watcher from the row's
		// previous item would copy this item's text into that old item.
		detachTextWatcher(helper.getView(R.id.etValue));
		helper.setText(R.id.tvTag, item.getTitleRes());

		if (NFCConstants.KEY_ETHERNET_MODE.equals(item.getKey())) {
			int valueRes;
			// Any value other than dual or bridge, including an empty one, is shown as single.
			if (NFCConstants.ETHERNET_MODE_DUAL.equals(item.getValue())) {
				valueRes = R.string.nfc_ethernet_mode_dual;
			} else if (NFCConstants.ETHERNET_MODE_BRIDGE.equals(item.getValue())) {
				valueRes = R.string.nfc_ethernet_mode_bridge;
			} else {
				valueRes = R.string.nfc_ethernet_mode_single;
			}
			helper.setGone(R.id.etValue, true);
			helper.setGone(R.id.tvValue, false);
			helper.setText(R.id.tvValue, valueRes);
		} else if (NFCConstants.KEY_PORT_TYPE.equals(item.getKey())) {
			int valueResId;
			helper.setGone(R.id.etValue, true);
			helper.setGone(R.id.tvValue, false);
			// Only an exact PORT_WAN value shows WAN; an empty or unknown value falls back to LAN.
			if (NFCConstants.PORT_WAN.equals(item.getValue())) {
				valueResId = R.string.nfc_tag_wan;
			} else {
				valueResId = R.string.nfc_tag_lan;
			}
			helper.setText(R.id.tvValue, valueResId);
		} else {
			helper.setGone(R.id.etValue, false);
			helper.setGone(R.id.tvValue, true);
			helper.setText(R.id.etValue, item.getValue());
		}
		helper.setEnabled(R.id.tvValue, item.isEnabled());

		final EditText etValue = helper.getView(R.id.etValue);
		if (NFCConstants.KEY_USERNAME.equals(item.getKey()) || NFCConstants.KEY_PASSWORD.equals(item.getKey())) {
			etValue.setInputType(InputType.TYPE_CLASS_TEXT);
			etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
		} else {
			etValue.setInputType(InputType.TYPE_CLASS_NUMBER);
			etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			etValue.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
		}

		helper.setVisible(R.id.ivRequired, item.isRequired());

		// Copies the whole field text into the bound item after each edit, so the item's value is
		// what the save step later reads.
		SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String value = etValue.getText().toString();
				item.setValue(value);
			}

		};

        etValue.setOnFocusChangeListener((v, hasFocus) -> updateTextWatcher(etValue, textWatcher, v, hasFocus));
        // The focus listener fires only on a focus change, so a field that already has focus when
        // it is rebound gets its watcher attached here directly.
        if (etValue.hasFocus()) {
            updateTextWatcher(etValue, textWatcher, etValue, true);
        }

		// Tapping the label moves focus to the field, and the focus listener then attaches the
		// watcher.
		helper.getView(R.id.tvTag).setOnClickListener(v -> focusEditText(etValue, v));
	}

    private static void focusEditText(EditText etValue, View v) {
        etValue.requestFocus();
    }

    /**
     * Stores the attached watcher in the view tag under R.id.etValue so that detachTextWatcher can
     * find it and remove it on the next bind.
     */
    private static void updateTextWatcher(EditText etValue, SimpleTextWatcher textWatcher, View v, boolean hasFocus) {
        if (hasFocus) {
            etValue.addTextChangedListener(textWatcher);
            etValue.setTag(R.id.etValue, textWatcher);
        } else {
            etValue.removeTextChangedListener(textWatcher);
            etValue.setTag(R.id.etValue, null);
        }
    }

    private static void detachTextWatcher(EditText etValue) {
        Object previous = etValue.getTag(R.id.etValue);
        if (previous instanceof SimpleTextWatcher) {
            etValue.removeTextChangedListener((SimpleTextWatcher) previous);
            etValue.setTag(R.id.etValue, null);
        }
    }

}
