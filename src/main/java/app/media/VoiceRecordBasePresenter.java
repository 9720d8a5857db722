/*
 * Abstract base for voice record presenters: a ValueHolder typed to VoiceRecordView.
 */
package app.media;

import com.jaltalin.linkus.libs.base.ValueHolder;

public abstract class VoiceRecordBasePresenter extends ValueHolder<VoiceRecordView> {

}
