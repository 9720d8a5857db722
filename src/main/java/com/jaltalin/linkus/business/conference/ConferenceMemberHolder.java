/*
 * Binds one tile of the conference member list, either a real participant or an add-member tile.
 * The adapter calls bindViews once to cache the views, setViews to attach the click handler, and
 * handleData for each item. handleData keeps the bound model, so a later tap can report either a
 * member click or an add request through the listener.
 */
package com.jaltalin.linkus.business.conference;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.model.ConferenceMemberModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import kale.adapter.item.AdapterItem;

/**
 *
 * @description 会议室界面 viewholder
 */
public class ConferenceMemberHolder implements AdapterItem<ConferenceMemberModel> {
    /**
     * Avatar container view.
     */
    private View avatarContainer = null;
    /**
     * Avatar view.
     */
    private AvatarImageView avatar = null;

    /**
     * Name view.
     */
    private TextView nameView = null;

    /**
     * Number view.
     */
    private TextView numberView = null;

    /**
     * Status view.
     */
    private ImageView statusView = null;

    /**
     * Overlay over the avatar, shown while the member is muted or still connecting.
     */
    private View coverView;

    private ImageView avatarCover;
    /**
     * Set at the end of each handleData call and read by the click handler.
     */
    private ConferenceMemberModel member;
    private OnMemberActionListener listener;

    ConferenceMemberHolder(OnMemberActionListener listener){
        this.listener = listener;
    }

    /**
     * 成员点击事件
     */
    private void onItemClick(View view) {
        if (listener != null) {
            if (member.getTag() == ConferenceMemberModel.MemberTag.NORMAL)listener.onMemberClick(member);
            else if (member.getTag() == ConferenceMemberModel.MemberTag.ADD) listener.onAddClick();
        }
    }

    public interface OnMemberActionListener {
        void onAddClick();

        void onMemberClick(ConferenceMemberModel member);
    }

    @Override
    public void handleData(ConferenceMemberModel member, int memberCount) {
        // Each branch resets visibilities that the other branch changes, because a reused tile may
        // have last shown the other kind of item.
        if (member.getTag() == ConferenceMemberModel.MemberTag.NORMAL) {
            avatarContainer.setBackgroundResource(R.drawable.colorful_ring);
            avatar.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            numberView.setVisibility(View.VISIBLE);

            avatar.loadAvatar(member.getPhotoUri());

            nameView.setText(member.getName());
            if (member.isMute()) {
                avatarCover.setImageResource(R.drawable.conference_item_mute);
                coverView.setVisibility(View.VISIBLE);
            } else {
                coverView.setVisibility(View.GONE);
            }
            int statusRes;
            if ( member.getStatus() == 0) {// 连接中
                // Connecting replaces any mute image on the cover with the ring animation. The
                // animation is started by casting the drawable to Animatable, and the cover is
                // shown even when the member is not muted.
                avatarCover.setImageDrawable(App.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.animlist_ring));
                ((Animatable) avatarCover.getDrawable()).start();
                coverView.setVisibility(View.VISIBLE);
                statusRes = R.drawable.conference_status_incall;
            } else if ( member.getStatus() == 1) {// 接通
                statusRes = R.drawable.conference_status_succ;
            } else if ( member.getStatus() == 5) {// 连接失败
                statusRes = R.drawable.conference_status_err;
            } else if ( member.getStatus() == 6) {// 离线
                statusRes = R.drawable.conference_status_offline;
            } else {// 接通
                statusRes = R.drawable.conference_status_succ;
            }
            statusView.setBackgroundResource(statusRes);
            numberView.setText(member.getOriginalNumber());
        } else if (member.getTag() == ConferenceMemberModel.MemberTag.ADD) {
            avatarContainer.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.GONE);
            // The label counts the free places out of eight; with a memberCount of 3 it is
            // formatted with 5.
            nameView.setText(App.getInstance().getAppContext().getString(R.string.conference_add, 8 - memberCount));
            statusView.setVisibility(View.GONE);
            numberView.setVisibility(View.INVISIBLE);
            avatarContainer.setBackgroundResource(R.drawable.selector_in_call_add_member);
            coverView.setVisibility(View.GONE);
        }
        this.member = member;
    }

    /**
     * Must run before handleData or setViews, since both use these cached views.
     */
    @Override
    public void bindViews(@NonNull View view) {
        avatarContainer = view.findViewById(R.id.avatar_container);
        avatar = view.findViewById(R.id.avatar_civ);
        nameView = view.findViewById(R.id.name_tv);
        statusView = view.findViewById(R.id.call_status);
        numberView = view.findViewById(R.id.number_tv);
        coverView = view.findViewById(R.id.rl_cover);
        avatarCover = view.findViewById(R.id.avatar_cover);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_conference_incall;
    }

    @Override
    public void setViews() {
        // Each tile has one listener; which callback fires depends on the tag of the member bound
        // last.
        avatarContainer.setOnClickListener(this::onItemClick);
    }
}
