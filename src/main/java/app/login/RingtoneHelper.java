/*
 * Builds the ringtone picker list, stores the user's choice in preferences, and plays a preview
 * through one Ringtone held in a field. getRingList fills the list once while it stays non-empty:
 * a default entry, two bundled sounds, then every system ringtone. Each call to getRingList then
 * marks the selected entry again. playRingtone replaces any tone already playing, and stopRingtone
 * ends playback.
 */
package app.login;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.RemoteControlHelper;
import com.jaltalin.linkus.model.RingModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.blur.MediaUtil;

public class RingtoneHelper {
    private static volatile RingtoneHelper instance;
    private Ringtone ringtone = null;
    /**
     * Cached picker list; index 0 is the default entry with a null path.
     */
    private List<RingModel> ringModels;

    // 双重检查单例
    public static RingtoneHelper getInstance() {
        if (instance == null) {
            synchronized (RingtoneHelper.class) {
                if (instance == null) {
                    instance = new RingtoneHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Empty when nothing was saved, which markSelected treats as the default entry.
     */
    private String getSavedRingtoneUri() {
        return PreferenceUtils.getString("ringtone", "");
    }

    /**
     * Entry 0 is selected only for an empty path. Every other entry compares its Uri with the
     * parsed path, so a saved string that matches none leaves nothing selected.
     */
    private void markSelected(String currentPath) {
        for (int i = 0, size = ringModels.size(); i < size; i++) {
            RingModel r = ringModels.get(i);
            if (i == 0) {
                r.setSelected(TextUtils.isEmpty(currentPath));
            } else {
                Uri uriSystem = Uri.parse(currentPath);
                // 使用 Objects.equals() 避免空指针
                r.setSelected(Objects.equals(r.getPath(), uriSystem));
            }
        }
    }

    public List<RingModel> getRingList(Context context, String currentPath) {
        // Built only when the cache is empty; later calls reuse the cache and only redo the
        // selection.
        if (!CollectionUtils.isNotEmpty(ringModels)) {
            ringModels = new ArrayList<>();
            ringModels.add(new RingModel(context.getString(R.string.setting_default), null));

            // 本地自定义铃声
            Uri colourUri = Uri.parse("android.resource://com.daren.ring/raw/colour");
            ringModels.add(new RingModel(context.getString(R.string.setting_ringtone_colour), colourUri));
            Uri waveUri = Uri.parse("android.resource://com.daren.ring/raw/wave");
            ringModels.add(new RingModel(context.getString(R.string.setting_ringtone_wave), waveUri));
            // 系统铃声
            RingtoneManager ringtoneManager = new RingtoneManager(context);
            ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
            Cursor cursor = ringtoneManager.getCursor();
            if (cursor.moveToFirst()) {
                do {
                    Uri uri = ringtoneManager.getRingtoneUri(cursor.getPosition());
                    String name = RingtoneManager.getRingtone(context, uri).getTitle(context);
                    ringModels.add(new RingModel(name, uri));
                } while (cursor.moveToNext());
            }
        }

        // An explicit path wins; otherwise the saved preference decides the selection.
        String path = TextUtils.isEmpty(currentPath) ? getSavedRingtoneUri() : currentPath;
        markSelected(path);
        return ringModels;
    }

    public String getSavedRingtoneName() {
        return PreferenceUtils.getString("ringtone_name", App.getInstance().getAppContext().getString(R.string.setting_default));
    }

    public void playRingtone(Context context, Uri ringtoneUri) {
        // Stopping first clears the field, so a new Ringtone is built every time for the Uri
        // passed in.
        stopRingtone();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        RemoteControlHelper.getInstance().requestAudioFocus(audioManager, 1);
        MediaUtil.getInstance().setAudioRoute(1);

        // A null Uri, as for the default entry, falls back to the system default ringtone. If that
        // is also unset nothing plays, although audio focus and the audio route were already
        // requested above.
        if (ringtoneUri == null) {
            ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        }
        if (ringtoneUri == null) {
            return;
        }

        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
            // 设置播放音频类型为铃声
            if (ringtone != null) ringtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setLegacyStreamType(AudioManager.STREAM_RING).build());
        }
        if (ringtone != null) {
            ringtone.play();
            if (CallManager.getInstance().isHandsetRoute()) {
                MediaUtil.getInstance().routeToBluetooth(context);
            }
        }
    }

    public void stopRingtone() {
        if (ringtone != null) {
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
            ringtone = null;
        }
    }

    /**
     * A null model removes both keys, so the saved name and the selection return to their
     * defaults.
     */
    public void saveRingtone(RingModel ring) {
        if (ring != null) {
            PreferenceUtils.putString("ringtone", ring.getPath().toString());
            PreferenceUtils.putString("ringtone_name", ring.getName());
        } else {
            PreferenceUtils.remove("ringtone");
            PreferenceUtils.remove("ringtone_name");
        }
    }
}
