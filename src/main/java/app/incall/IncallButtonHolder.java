/*
 * Renders one in-call control button from a ButtonState inside a list adapter and reports taps
 * back by type. bindViews caches the child views and two text colors. handleData then repaints the
 * text color, circle background, icon, label and lock badge from the state's type and flags.
 * setViews wires a click listener that forwards the type of the state most recently bound here to
 * the OnKeyClickListener. bindViews has to run before handleData and setViews, since both use the
 * cached views.
 */
package app.incall;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;

import app.login.CallManager;
import app.login.LoginManager;

import app.blur.MediaUtil;

import kale.adapter.item.AdapterItem;

public class IncallButtonHolder implements AdapterItem<ButtonState> {
    /**
     * Receives the button type on click; it may be null, in which case taps are ignored.
     */
    private final InCallDialPadGuide.OnKeyClickListener listener;

    public IncallButtonHolder(InCallDialPadGuide.OnKeyClickListener listener) {
        this.listener = listener;
    }

    private ImageView buttonIcon;
    private TextView buttonText;
    private ImageView lockIcon;
    private View rootView;
    /**
     * Both colors are resolved once in bindViews, so each handleData call only applies them.
     */
    private int disabledTextColor;
    private int enabledTextColor;
    /**
     * Last state passed to handleData and read by the click listener at tap time; it is null until
     * the first bind.
     */
    private ButtonState state;

    @Override
    public void bindViews(@NonNull View itemView) {
        rootView = itemView;
        lockIcon = itemView.findViewById(R.id.iv_lock);
        buttonIcon = itemView.findViewById(R.id.incall_btn_icon_iv);
        buttonText = itemView.findViewById(R.id.incall_btn_content_tv);

        disabledTextColor = buttonText.getResources().getColor(R.color.color_text_disable);
        enabledTextColor = buttonText.getResources().getColor(R.color.color_text_normal);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_incall_btn;
    }

    @Override
    public void handleData(ButtonState data, int position) {
        // Stored so the listener installed in setViews reports this item's type rather than one
        // captured earlier.
        this.state = data;


        if (data.isEnabled()) {
            buttonText.setTextColor(enabledTextColor);
        } else {
            buttonText.setTextColor(disabledTextColor);
        }


        // Default background chosen by the pressed flag; types 2, 3, 11, 12 and 13 overwrite it in
        // the switch below.
        if (data.isPressed()) {
            buttonIcon.setBackgroundResource(R.drawable.shape_circle_dial_pressed);
        } else {
            buttonIcon.setBackgroundResource(R.drawable.shape_circle_dial_normal);
        }

        // The lock badge starts hidden on every bind; only type 5 can make it visible again.
        lockIcon.setVisibility(View.GONE);

        // A type with no case keeps the text and icon from the previous binding; only text color,
        // background, lock visibility and enabled state are refreshed.
        switch (data.getType()) {
            case 1:
                buttonText.setText(R.string.conference_mute);
                if (data.isPressed()) {
                    buttonIcon.setImageResource(R.mipmap.icon_mute_pressed);
                } else {
                    buttonIcon.setImageResource(data.isEnabled() ? R.mipmap.icon_mute
                            : R.mipmap.icon_mute_disable);
                }

                break;

            case 0:
                buttonText.setText(R.string.call_hold);

                if (data.isPressed()) {
                    buttonIcon.setImageResource(R.mipmap.icon_hold_pressed);
                } else {
                    buttonIcon.setImageResource(data.isEnabled() ? R.mipmap.icon_hold :
                            R.mipmap.icon_hold_disable);
                }

                break;

            // Attended transfer ignores the pressed flag, so only the enabled flag picks its icon.
            case 8:
                buttonText.setText(R.string.call_tansfer_attended);
                if (!data.isEnabled()) {
                    buttonIcon.setImageResource(R.mipmap.icon_attend_disable);
                } else {
                    buttonIcon.setImageResource(R.mipmap.icon_attend);
                }

                break;

            case 4:
                buttonText.setText(R.string.call_add);
                buttonIcon.setImageResource(data.isEnabled() ? R.mipmap.icon_add : R.mipmap.icon_add_disable);
                break;

            case 6:
                buttonText.setText(R.string.public_dialpad);
                buttonIcon.setImageResource(data.isEnabled() ? R.mipmap.icon_dial_pad : R.mipmap.icon_dial_pad_disable);
                break;

            case 5:
                buttonText.setText(R.string.cdr_video);
                if (data.isPressed()) {
                    lockIcon.setVisibility(View.GONE);
                    buttonIcon.setImageResource(R.mipmap.icon_camera_pressed);
                } else {
                    buttonIcon.setImageResource(data.isEnabled() ? R.mipmap.icon_camera :
                            R.mipmap.icon_camera_disable);
                }

                // The lock appears only when the button is disabled and LoginManager reports video
                // off; for example, enabled false with video enabled keeps it hidden.
                if (data.isEnabled() || LoginManager.getInstance().isVideoEnabled()) {
                    lockIcon.setVisibility(View.GONE);
                } else {
                    lockIcon.setVisibility(View.VISIBLE);
                }
                break;

            case 10:
                buttonText.setText(R.string.call_flip);
                buttonIcon.setImageResource(data.isEnabled() ? R.mipmap.icon_flip : R.mipmap.icon_flip_disable);
                break;

            // End call uses a fixed icon and red background whatever the enabled or pressed flags
            // are.
            case 3:
                buttonText.setText(R.string.call_endcall);
                buttonIcon.setImageResource(R.mipmap.icon_end_call);
                buttonIcon.setBackgroundResource(R.drawable.shape_circle_dial_red);
                break;

            // Shares type 8's label but always sits on a green background.
            case 11:
                buttonText.setText(R.string.call_tansfer_attended);
                buttonIcon.setBackgroundResource(R.drawable.shape_circle_dial_green);
                buttonIcon.setImageResource(data.isEnabled() ? R.mipmap.icon_attend
                        : R.mipmap.icon_attend_disable);
                break;

            case 9:
                buttonText.setText(R.string.call_tansfer_blind);
                buttonIcon.setImageResource(data.isEnabled() ? R.mipmap.icon_blind :
                        R.mipmap.icon_blind_disable);
                break;
            // Types 12 and 13 render identically, with the cancel label, icon and red background.
            case 12:
            case 13:
                buttonText.setText(R.string.call_cancel);
                buttonIcon.setBackgroundResource(R.drawable.shape_circle_dial_red);
                buttonIcon.setImageResource(R.mipmap.icon_cancel);

                break;

            // The audio route button reads the live route instead of the state flags. With a
            // Bluetooth headset connected, the branches are tested in order: handset route shows
            // the Bluetooth label, speaker shows speaker, Bluetooth shows handset, and anything
            // else shows earpiece, all on the pressed background. Without a headset the label
            // stays speaker and the background follows whether the speaker route is active.
            case 2:
                if (MediaUtil.getInstance().isBluetoothHeadsetConnected()) {
                    if (CallManager.getInstance().isHandsetRoute()) {
                        buttonText.setText(R.string.call_bluetooth);
                        buttonIcon.setImageResource(R.mipmap.icon_bluetooth);
                    } else if (CallManager.getInstance().isSpeakerRoute()) {
                        buttonText.setText(R.string.call_audio_speaker);
                        buttonIcon.setImageResource(R.mipmap.icon_speaker_pressed);
                    } else if (CallManager.getInstance().isBluetoothRoute()) {
                        buttonText.setText(R.string.call_handset);
                        buttonIcon.setImageResource(R.mipmap.icon_headset);
                    } else {
                        buttonText.setText(R.string.call_earpiece);
                        buttonIcon.setImageResource(R.mipmap.icon_earpiece);
                    }
                    buttonIcon.setBackgroundResource(R.drawable.shape_circle_dial_pressed);
                } else {
                    buttonText.setText(R.string.call_audio_speaker);
                    if (CallManager.getInstance().isSpeakerRoute()) {
                        buttonIcon.setImageResource(R.mipmap.icon_speaker_pressed);
                        buttonIcon.setBackgroundResource(R.drawable.shape_circle_dial_pressed);
                    } else {
                        buttonIcon.setImageResource(R.mipmap.icon_speaker);
                        buttonIcon.setBackgroundResource(R.drawable.shape_circle_dial_normal);
                    }
                }

                break;

            case 7:
                buttonText.setText(R.string.record_record);
                // Recording picks one of four icons from pressed and enabled; for example, pressed
                // and disabled gives the pressed-disabled icon.
                if (data.isPressed()) {
                    buttonIcon.setImageResource(data.isEnabled() ? R.mipmap.icon_record_pressed :
                            R.mipmap.icon_record_pressed_disable);
                } else {
                    buttonIcon.setImageResource(data.isEnabled() ? R.mipmap.icon_record :
                            R.mipmap.icon_record_disable);
                }

                break;
        }

        // A disabled root view does not deliver taps to its click listener, so disabled buttons
        // send no onKeyClick.
        rootView.setEnabled(data.isEnabled());
    }

    @Override
    public void setViews() {
        // The listener reads the state field at click time, so rebinding the holder changes the
        // type it reports without registering a new listener.
        rootView.setOnClickListener(new NoDoubleClickListener(500L) {
            @Override
            protected void onNoDoubleClick(View view) {
                // These checks cover a missing listener and a tap that arrives before any
                // handleData call.
                if (listener != null && state != null) {
                    listener.onKeyClick(state.getType());
                }
            }
        });
    }
}
