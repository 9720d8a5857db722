/*
 * Shows a detail screen for one phone number, passed in by start under "external_number", with
 * call, message and add-to-contacts actions. findView reads the number, displays it, builds an
 * avatar labelled with its last three characters, and binds three click listeners that all receive
 * that same number. The add-contact action opens a dialog with two options; each option dismisses
 * the dialog before opening either AddToContactsActivity or CreateContactActivity with an
 * ExternalModel built from the number.
 */
package com.jaltalin.linkus.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewbinding.ViewBinding;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.contacts.AddToContactsActivity;
import com.jaltalin.linkus.business.main.directory.contacts.modify.CreateContactActivity;
import com.jaltalin.linkus.databinding.ActivityExternalDetailBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.PhotoModel;

import app.login.CallManager;

import app.support.AppEnvironment;

public class ExternalDetailActivity extends ToolBarBindingActivity<ActivityExternalDetailBinding> {
    private void onCallClick(String number, View v) {
        CallManager.getInstance().dialAudio(activity, number, number);
    }

    private void onMessageClick(String number, View v) {
        MessageCreateActivity.startWithNumber(this, number);
    }

    private void onAddContactClick(String number, View v) {
        showAddContactDialog(number);
    }

    /**
     * Dismisses first so the dialog is no longer showing when the user comes back to this screen.
     */
    private void addToExistingContact(AlertDialog dialog, String number, View v) {
        dialog.dismiss();
        AddToContactsActivity.start(this, number);
    }

    private void createNewContact(AlertDialog dialog, String number, View v) {
        dialog.dismiss();
        // The new-contact screen is seeded from an ExternalModel that carries only the number.
        ExternalModel external = new ExternalModel(number);
        CreateContactActivity.startFromExternal(activity, external);
    }

    private void showAddContactDialog(String number) {
        // Inflated with clRoot as parent but not attached, so layout params resolve against the
        // root while the dialog owns the view.
        View contentView = getLayoutInflater().inflate(R.layout.layout_add_contact, getBinding().clRoot, false);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(contentView);
        // The click listeners below capture alertDialog, so either option can close the dialog it
        // belongs to.
        alertDialog.show();

        // Bind views
        contentView.findViewById(R.id.add_to_tv).setOnClickListener(v -> addToExistingContact(alertDialog, number, v));
        contentView.findViewById(R.id.add_new_tv).setOnClickListener(v -> createNewContact(alertDialog, number, v));
    }

    public static void start(Context context, String number) {
        Intent extras = new Intent(context, ExternalDetailActivity.class);
        // The key must match the one findView reads.
        extras.putExtra("external_number", number);
        context.startActivity(extras);
    }

    @Override
    public void findView() {
        // If the activity is launched without this extra the value is null, and the length() call
        // below then throws.
        String phoneNumber = getIntent().getStringExtra("external_number");
        getBinding().tvNumber.setText(phoneNumber);

        int len = phoneNumber.length();
        // Takes the last three characters as the avatar label, e.g. "5550199" gives "199". A
        // number of three or fewer characters is used whole, so "12" stays "12".
        String name = len > 3 ? phoneNumber.substring(len - 3, len) : phoneNumber;
        PhotoModel photoModel = new PhotoModel(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"), name, true);
        // The avatar is passed as a JSON string of the PhotoModel rather than as the object.
        getBinding().ivAvatar.loadAvatar(JSON.toJSONString(photoModel));

        getBinding().ivCall.setOnClickListener(v -> onCallClick(phoneNumber, v));
        getBinding().ivMessage.setOnClickListener(v -> onMessageClick(phoneNumber, v));
        getBinding().tvAdd2contacts.setOnClickListener(v -> onAddContactClick(phoneNumber, v));
    }

    @Override
    public ViewBinding createBinding() {
        return ActivityExternalDetailBinding.inflate(getLayoutInflater());
    }
}
