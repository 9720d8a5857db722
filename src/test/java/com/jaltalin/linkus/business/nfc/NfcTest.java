/*
 * Drives the NFC screens through Robolectric. Each test opens the NFC screen from the login
 * screen's hidden entry, hands it a stub appliance tag through the foreground-dispatch intent, and
 * then follows the screen the app opens next. holdTag fills in the PendingIntent that the screen
 * registered with the adapter, nextScreen advances the main looper until a new activity is
 * started, and rowValue reads one labelled row of a settings list. The write tests read the stub
 * tag's content back to check what was stored.
 */
package com.jaltalin.linkus.business.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.pbx.ApplianceTag;
import testing.AppTestBase;

/**
 * C1 and C2: reading the PBX appliance's NFC tag and writing network settings to it. This edition
 * hides the login screen's NFC entry; the screen opens by the intent that entry sends, and the tag
 * reaches it in the intent the system sends to the screen's foreground dispatch.
 */
public class NfcTest extends AppTestBase {

    @Before
    public void aPhoneWithNfcOn() {
        // Both the package feature and the shadow adapter's hardware flag are set before every
        // test, so the screens under test find an NFC adapter.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
    }

    /** The login screen's (hidden) NFC entry opens the NFC screen, waiting for a tag. */
    private ActivityController<NFCActivity> nfcScreenFromHiddenLoginEntry() {
        Activity login = loginScreen();
        login.findViewById(R.id.tv_nfc).performClick();
        // The click only queues an intent on the login activity's shadow. The NFC screen is then
        // built from that exact intent, so any extras the entry adds still reach it.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(NFCActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NFCActivity.class, intent).setup();
    }

    /** The tag is held to the phone: the system fills the screen's foreground-dispatch intent. */
    private static void holdTag(ActivityController<? extends Activity> screen, Tag tag) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(screen.get());
        PendingIntent dispatch = shadowOf(adapter).getIntent();
        // This fails unless the screen has enabled foreground dispatch, which needs it resumed by
        // setup(); the PendingIntent read above is the one the screen registered.
        assertEquals(screen.get(), shadowOf(adapter).getEnabledActivity());
        // The tag's ID goes into EXTRA_ID next to the Tag itself, and newIntent delivers the
        // result to the running screen's onNewIntent.
        Intent intent = new Intent(shadowOf(dispatch).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        screen.newIntent(intent);
    }

    /** Lets the sheet's timed steps run (about a second each) until the screen starts the next one. */
    private static Intent nextScreen(Activity from) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            // Each round advances the main looper by 500 ms and sleeps 100 ms of real time. Twenty
            // rounds therefore give up to 10 s of looper time and about 2 s of wall time before
            // null is returned.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Reading from the application's shadow also catches a screen started with the
            // application context, and each read removes the intent from the queue.
            Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Only rows that the RecyclerView currently holds as children are searched, so a row not laid
     * out yet gives null. The value comes from the row's EditText when it is visible, and
     * otherwise from its tvValue text.
     */
    private static String rowValue(RecyclerView list, int titleRes) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            android.widget.TextView title = row.findViewById(R.id.tvTag);
            if (title != null && title.getText().toString().equals(list.getContext().getString(titleRes))) {
                EditText edit = row.findViewById(R.id.etValue);
                return edit != null && edit.getVisibility() == android.view.View.VISIBLE ? edit.getText().toString()
                        : ((android.widget.TextView) row.findViewById(R.id.tvValue)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void readingALockedApplianceTagShowsItsDeviceAndNetwork_hiddenEntryOpenedByIntent() throws Exception {
        // With the stub tag locked, the NFC screen opens the read page; the write tests leave it
        // unlocked and reach the write page.
        ApplianceTag.lock(true);
        ActivityController<NFCActivity> nfc = nfcScreenFromHiddenLoginEntry();
        holdTag(nfc, ApplianceTag.tag());

        Intent read = nextScreen(nfc.get());
        assertEquals(NFCReadPageActivity.class.getName(), read.getComponent().getClassName());
        NFCReadPageActivity page = Robolectric.buildActivity(NFCReadPageActivity.class, read).setup().get();
        // The list view is polled for before any rows are read.
        assertTrue(waitFor(() -> page.findViewById(R.id.rv) != null));
        RecyclerView info = page.findViewById(R.id.rv);
        assertEquals("P550", rowValue(info, R.string.nfc_tag_model));
        assertEquals("3631A2500001", rowValue(info, R.string.nfc_tag_serial_number));
    }

    @Test
    public void networkSettingsEditedAndConfirmedAreWrittenToTheTag() throws Exception {
        Tag tag = ApplianceTag.tag();
        ActivityController<NFCActivity> nfc = nfcScreenFromHiddenLoginEntry();
        holdTag(nfc, tag);

        Intent write = nextScreen(nfc.get());
        assertEquals(NFCWritePageActivity.class.getName(), write.getComponent().getClassName());
        ActivityController<NFCWritePageActivity> page = Robolectric.buildActivity(NFCWritePageActivity.class, write).setup();
        RecyclerView common = page.get().findViewById(R.id.rvCommon);
        assertEquals("127.0.0.1", rowValue(common, R.string.nfc_tag_ip_addtess));

        // The address field is taken as the second child of the common list, and it is focused
        // before its text is set.
        EditText ip = common.getChildAt(1).findViewById(R.id.etValue);
        ip.requestFocus();
        ip.setText("127.0.0.2");
        page.get().findViewById(R.id.btnSave).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the confirm button posted, so the page is ready to write when the
        // tag is held again.
        shadowOf(Looper.getMainLooper()).idle();

        holdTag(page, tag);
        Intent done = nextScreen(page.get());
        assertEquals(NFCReadPageActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(page.get().getString(R.string.nfc_write_success_tip), ShadowToast.getTextOfLatestToast());
        // The stub decodes the tag after the write: the edited address is stored, and the serial
        // number from the original content is kept.
        JSONObject onTag = ApplianceTag.read(tag);
        assertEquals("127.0.0.2", onTag.getJSONObject("network").getString("13"));
        assertEquals("3631A2500001", onTag.getString("sn"));
    }

    @Test
    public void aBlankTagHeldToWriteIsRefusedAsAnotherDevice() throws Exception {
        ActivityController<NFCActivity> nfc = nfcScreenFromHiddenLoginEntry();
        holdTag(nfc, ApplianceTag.tag());
        ActivityController<NFCWritePageActivity> page = Robolectric.buildActivity(NFCWritePageActivity.class, nextScreen(nfc.get())).setup();
        // Saving and confirming without any edits arms the page, so the next tag held is the one
        // that gets checked.
        page.get().findViewById(R.id.btnSave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a new tag, nothing written on it yet (length 0), protected as the app expects from its UID
        byte[] uid = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
        // The two slices passed next are bytes 0–3 and bytes 4–5 of the SHA-256 digest of the UID;
        // the last argument is two zero bytes.
        byte[] secret = java.security.MessageDigest.getInstance("SHA-256").digest(uid);
        holdTag(page, stubs.host.ShadowMifareUltralight.newTag(uid, java.util.Arrays.copyOfRange(secret, 0, 4),
                java.util.Arrays.copyOfRange(secret, 4, 6), new byte[2]));
        // waitFor polls until the device error toast is the latest one, because the tag is not the
        // appliance this page was opened for.
        assertTrue(waitFor(() -> page.get().getString(R.string.nfc_device_error_tip).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aMistypedAddressIsRefusedAndNothingIsWritten() throws Exception {
        Tag tag = ApplianceTag.tag();
        ActivityController<NFCActivity> nfc = nfcScreenFromHiddenLoginEntry();
        holdTag(nfc, tag);
        ActivityController<NFCWritePageActivity> page = Robolectric.buildActivity(NFCWritePageActivity.class, nextScreen(nfc.get())).setup();
        RecyclerView common = page.get().findViewById(R.id.rvCommon);

        EditText ip = common.getChildAt(1).findViewById(R.id.etValue);
        ip.requestFocus();
        ip.setText("127.0.0.300");
        page.get().findViewById(R.id.btnSave).performClick();
        // The bad address is refused at the save tap, before any confirm dialog. The toast names
        // the field as "LAN " followed by the address label.
        assertEquals(page.get().getString(R.string.nfc_write_invalid_tip, "LAN " + page.get().getString(R.string.nfc_tag_ip_addtess)),
                ShadowToast.getTextOfLatestToast());

        // Held to the phone before a confirmed save, the tag is left as it was.
        holdTag(page, tag);
        // Without a confirmed save, the page only reports that it is not configured, and it
        // neither writes to the tag nor starts a screen.
        assertEquals(page.get().getString(R.string.nfc_write_failed_before_configure_tip), ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", ApplianceTag.read(tag).getJSONObject("network").getString("13"));
        assertNull(shadowOf(page.get()).getNextStartedActivity());
    }
}
