/*
 * Callbacks that refresh the voice record display and return its current record list.
 */
package app.media;

import com.jaltalin.linkus.model.VoiceRecordModel;

import java.util.List;

public interface VoiceRecordView {
    void refresh();

    List<VoiceRecordModel> getRecords();
}
