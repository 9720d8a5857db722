package playback;

import com.jaltalin.linkus.model.VoiceRecordModel;

import java.util.List;
import java.util.Objects;

import app.media.MediaManager;

/**
 * Finds the playing record in a list that sorting or paging may have reordered, and reads how
 * far a record has played.
 */
public class PlayPositionFinder {
    private static final PlayPositionFinder INSTANCE = new PlayPositionFinder();

    private PlayPositionFinder() {
    }

    public static PlayPositionFinder getInstance() {
        return INSTANCE;
    }

    /**
     * @param isGV which tag of the records to compare (VoiceRecordModel.getTag(isGV))
     * @return the index of the record whose tag is tag, -1 when none (or no tag)
     */
    public int findPosition(List<VoiceRecordModel> records, String tag, boolean isGV) {
        if (records == null || tag == null) {
            return -1;
        }
        for (int i = 0; i < records.size(); i++) {
            VoiceRecordModel record = records.get(i);
            if (record != null && Objects.equals(record.getTag(isGV), tag)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The whole seconds played of the record: the player's position while it has a prepared
     * file, else what the record last showed.
     */
    public int getPosition(VoiceRecordModel record) {
        int millis = MediaManager.getInstance().getCurrentPosition();
        if (millis < 0) {
            return record.getPlayProgress();
        }
        return millis / 1000;
    }
}
