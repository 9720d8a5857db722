/*
 * Binds one editable contact field per row (first name, last name, email or company), choosing the
 * input filter, input type and hint from the row's tag string resource and from whether the
 * logged-in server is supported. Edits flow back into the row's NumberItemModel through a
 * SimpleTextWatcher that is attached only while the EditText has focus, via bindFocusWatcher. Each
 * bind stores its watcher as a view tag on the EditText so the next bind of the recycled view can
 * detach it before new text is set.
 */
package com.jaltalin.linkus.business.main.directory.contacts.modify;

import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.model.NumberItemModel;

import java.util.List;
import java.util.regex.Pattern;

import app.login.LoginManager;

import app.blur.SimpleTextWatcher;

public class ContactFieldAdapter extends BaseQuickAdapter<NumberItemModel, BaseViewHolder> {

    ContactFieldAdapter(List<NumberItemModel> data) {
        super(R.layout.item_contact_field, data);
    }

    /**
     * Focus listener body: adds the watcher on gaining focus and removes it on losing it, so only
     * the focused field writes into its model; the View argument is not used.
     */
    private static void bindFocusWatcher(
            EditText editText, SimpleTextWatcher watcher, View v, boolean hasFocus) {
        if (hasFocus) {
            // Listen the text change only when editor got the focus.
            editText.addTextChangedListener(watcher);
        } else {
            // Remove the listener when focus is lost.
            editText.removeTextChangedListener(watcher);
        }
    }

    /** Sets the hint, with a smaller text size the longer the hint is. */
    private void setScaledHint(EditText tvNumber, String hint) {
        Spannable text = new SpannableString(hint);
        // Size in sp by hint length: under 8 chars gives 14, 8 to 17 gives 12, 18 or more gives
        // 11; a 10-character hint, for example, gets 12.
        int textSize = hint.length() < 8 ? 14 : hint.length() < 18 ? 12 : 11;
        // The span covers the whole hint, and the true flag makes the size count in dip units.
        text.setSpan(new AbsoluteSizeSpan(textSize, true), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNumber.setHint(new SpannableString(text));
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, NumberItemModel item) {
        int tag = item.getTag();
        holder.setText(R.id.tv_tag, tag);
        EditText editText = holder.getView(R.id.tv_value);
        // Detaching the previous bind's watcher before the setText below keeps that call from
        // writing this row's text into the model the recycled view was last bound to.
        Object oldWatcher = editText.getTag(R.id.tv_value);
        if (oldWatcher instanceof SimpleTextWatcher) {
            editText.removeTextChangedListener((SimpleTextWatcher) oldWatcher);
        }
        holder.setText(R.id.tv_value, item.getNumber());
        // Stays null in every branch, so wherever it is passed the filter gets no pattern from
        // this method.
        Pattern pattern = null;
        // A tag outside these four cases leaves the filter, input type, hint and icon as the
        // recycled view last had them.
        switch (tag) {
            case R.string.contacts_firstname:
                // The option icon shows only for first name, and only when the server is not
                // supported.
                holder.setVisible(R.id.iv_option, !LoginManager.getInstance().isSupportedServer());
                if (LoginManager.getInstance().isSupportedServer()) {
                    // Supported server: 63-char limit; otherwise 127 chars restricted to the
                    // safe-text pattern.
                    EditTextHelper.applyFilter(editText, 63, pattern, true);
                } else {
                    EditTextHelper.applyFilter(editText, 127, RegexUtils.getSafeTextPattern(), true);
                }
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                setScaledHint(editText, App.getInstance().getAppContext().getString(R.string.contacts_input_firstname));
                break;
            case R.string.contacts_lastname:
                holder.setVisible(R.id.iv_option, false);
                if (LoginManager.getInstance().isSupportedServer()) {
                    EditTextHelper.applyFilter(editText, 63, pattern, true);
                } else {
                    EditTextHelper.applyFilter(editText, 127, RegexUtils.getSafeTextPattern(), true);
                }
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                setScaledHint(editText, App.getInstance().getAppContext().getString(R.string.contacts_input_lastname));
                break;
            case R.string.feedback_email:
                holder.setVisible(R.id.iv_option, false);
                // Email allows 255 chars on a supported server and 127 otherwise, with the
                // safe-URI pattern in both cases.
                EditTextHelper.applyFilter(editText, LoginManager.getInstance().isSupportedServer() ? 255 : 127, RegexUtils.getSafeUriPattern(), true);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                setScaledHint(editText, App.getInstance().getAppContext().getString(R.string.contacts_input_eamil));
                break;
            case R.string.contacts_company:
                holder.setVisible(R.id.iv_option, false);
                // Company keeps 127 chars either way; only the pattern depends on server support.
                EditTextHelper.applyFilter(
                        editText,
                        127,
                        !LoginManager.getInstance().isSupportedServer() ? RegexUtils.getSafeTextPattern() : pattern,
                        true);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                setScaledHint(editText, App.getInstance().getAppContext().getString(R.string.contacts_input_company));

                break;
        }

        SimpleTextWatcher textWatcher =
                new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        String value = editText.getText().toString();
                        // Reads from the EditText rather than s; the model's number field holds
                        // the value whatever the field type.
                        item.setNumber(value);
                    }
                };
        editText.setOnFocusChangeListener(
                (view, hasFocus) -> bindFocusWatcher(editText, textWatcher, view, hasFocus));
        // Saved so the next convert() on this view can remove it.
        editText.setTag(R.id.tv_value, textWatcher);
        // If the view is already focused no focus change will fire, so the watcher is attached
        // here directly.
        if (editText.hasFocus()) {
            editText.addTextChangedListener(textWatcher);
        }
    }
}
