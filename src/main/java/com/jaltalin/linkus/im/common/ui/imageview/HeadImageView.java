package com.jaltalin.linkus.im.common.ui.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daren.ring.R;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.model.ExtensionModel;
import com.netease.nimlib.sdk.team.model.Team;

/** A round avatar of an IM account or team. */
public class HeadImageView extends AppCompatImageView {

    public HeadImageView(@NonNull Context context) {
        super(context);
    }

    public HeadImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The photo of the extension behind the account (the default avatar when it has none). */
    public void loadBuddyAvatar(String account) {
        ExtensionModel extension = ImCache.getExtensionModelByP2P(account);
        loadPhotoPath(extension == null ? null : extension.getPhotoUri());
    }

    /** The image at path (a file path or uri); the default avatar when empty. */
    public void loadPhotoPath(String path) {
        if (TextUtils.isEmpty(path)) {
            setImageResource(R.drawable.default_contact_avatar);
            return;
        }
        Glide.with(this)
                .load(path)
                .apply(new RequestOptions().optionalCircleCrop()
                        .placeholder(R.drawable.default_contact_avatar)
                        .error(R.drawable.default_contact_avatar))
                .into(this);
    }

    /** The team icon; the default team avatar when the team has none. */
    public void loadTeamIconByTeam(Team team) {
        if (team == null || TextUtils.isEmpty(team.getIcon())) {
            setImageResource(R.drawable.nim_avatar_group);
            return;
        }
        Glide.with(this)
                .load(team.getIcon())
                .apply(new RequestOptions().optionalCircleCrop()
                        .placeholder(R.drawable.nim_avatar_group)
                        .error(R.drawable.nim_avatar_group))
                .into(this);
    }
}
