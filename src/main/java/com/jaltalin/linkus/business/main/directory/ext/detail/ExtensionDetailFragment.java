/*
 * Shows one extension's profile: avatar, name, title, presence text, favorite star and a list of
 * contact and organization rows. findView locates the views, reads the ExtensionModel from the
 * launching intent or from the fragment arguments, and then initData fills the views and binds
 * listeners. open and openWithSource start InfoContainerActivity with the model in a "data" bundle
 * and type 10, which makes the back button also finish the activity. The star adds or removes the
 * favorite on a background task and then updates the model, the manager state and the icon.
 */
package com.jaltalin.linkus.business.main.directory.ext.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.PhotoActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.ExtDetailModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.ArrayList;
import java.util.List;

import app.login.FavoriteManager;
import app.login.LoginManager;
import app.directory.OrganizationManager;
import app.support.AppManager;

import log.Logger;

public class ExtensionDetailFragment extends BaseFragment {

    /**
     * Stays null when no "contact" entry is found; initData then leaves every view unfilled and
     * binds no listeners.
     */
    private ExtensionModel extension = null;
    private AvatarImageView avatarView = null;
    private ClickImageView starView = null;
    private TextView nameView = null;
    private TextView titleView = null;
    private TextView presenceInfoView;
    private LinearLayout titleLayout = null;
    private CardView titleCard;
    /**
     * Read from the "from" extra and handed to ExtDetailAdapter as its fromCdr flag; it stays
     * false when the fragment is not hosted in InfoContainerActivity.
     */
    private boolean fromPage;

    private VerticalRecyclerView detailList;

    public ExtensionDetailFragment() {
        super(R.layout.fragment_extension_detail);
    }

    @Override
    public void findView(View v) {
        Intent intent = activity.getIntent();
        // A missing "type" extra gives -1, so back only pops the back stack.
        int type = intent.getIntExtra("type", -1);
        setActionBarTitle(R.string.contacts_ext_detail);
        setBack(R.drawable.icon_toolbar_back, v1 -> onBackClicked(type, v1));
        avatarView = (AvatarImageView) v.findViewById(R.id.civ_ext_avatar);
        nameView = (TextView) v.findViewById(R.id.tv_ext_name);
        titleLayout = (LinearLayout) v.findViewById(R.id.ll_ext_title);
        titleView = (TextView) v.findViewById(R.id.tv_ext_title);
        titleCard = (CardView) v.findViewById(R.id.cv_ext_title);
        presenceInfoView = (TextView) v.findViewById(R.id.tv_presence_info);
        starView = (ClickImageView) v.findViewById(R.id.civ_star);
        // The star shows only when the server supports PApi5; its listener is still bound when it
        // is hidden.
        starView.setVisibility(LoginManager.getInstance().supportsPApi5() ? View.VISIBLE : View.GONE);
        nameView.setSelected(true);
        detailList = (VerticalRecyclerView) v.findViewById(R.id.vrv_ext_detail);

        // readArguments must run before initData, which does nothing until the extension is set.
        readArguments(intent);
        initData();
    }

    private void readArguments(Intent intent) {
        Bundle args;
        // Inside InfoContainerActivity the model comes from the "data" bundle that openWithSource
        // writes; anywhere else it comes from the fragment arguments.
        if (activity instanceof InfoContainerActivity) {
            args = intent.getBundleExtra("data");
            fromPage = intent.getBooleanExtra("from", false);
        } else {
            args = getArguments();
        }
        if (args != null) {
            extension = CompatUtils.getSerializableCompat(args, "contact", ExtensionModel.class);
            Logger.debug("分机详情:%s", JSON.toJSONString(extension));
        }
    }

    /**
     * Rows use type 0 for the extension, mobile and email fields (codes 0, 1 and 2) and type 1
     * with code 3 for each organization full name. Empty fields are skipped. For example, an
     * extension with a number and an email but no mobile, in two organizations, gives (0,0),
     * (0,2), (1,3), (1,3).
     */
    private void buildDetailItems() {
        List<ExtDetailModel> data = new ArrayList<>();
        if (!TextUtils.isEmpty(extension.getExtension())) {
            data.add(new ExtDetailModel(0, 0, extension));
        }
        if (!TextUtils.isEmpty(extension.getMobile())) {
            data.add(new ExtDetailModel(0, 1, extension));
        }
        if (!TextUtils.isEmpty(extension.getEmail())) {
            data.add(new ExtDetailModel(0, 2, extension));
        }
        if (LoginManager.getInstance().isOrganizationEnabled()) {
            List<String> orgs = OrganizationManager.getInstance().getFullNames(extension.getExtId());
            if (CollectionUtils.isNotEmpty(orgs)) {
                for (String org : orgs) {
                    data.add(new ExtDetailModel(1, 3, org));
                }
            }
        }
        ExtDetailAdapter adapter = new ExtDetailAdapter(data, activity, fromPage);
        detailList.setAdapter(adapter);
    }

    private void onBackClicked(int type, View v) {
        // The back stack is always popped; type 10, set by openWithSource, also finishes the host
        // activity.
        activity.getSupportFragmentManager().popBackStack();
        if (type == 10) {
            activity.finish();
        }
    }

    /**
     * 需要在布局绘制完成后才能获取高度，不能直接get
     */
    private void applyCardRadius() {
        // Half the measured height rounds the card ends: a height of 48 px gives a radius of 24.
        int radius = titleCard.getMeasuredHeight() / 2;
        titleCard.setRadius(radius);
    }

    private void openPhoto(View v) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        // The photo viewer receives the same photo JSON that the avatar was loaded from.
        String photoInfo = AppManager.getExtensionPhotoJson(extension);
        intent.putExtra("data", photoInfo);
        startActivity(intent);
    }

    private void copyExtensionInfo(ExtensionModel e) {
        // Only the avatar is loaded from the model's photo JSON; no other field is copied.
        String photoInfo = AppManager.getExtensionPhotoJson(e);
        avatarView.loadAvatar(photoInfo);
    }

    private void bindListeners() {
        avatarView.setOnClickListener(this::openPhoto);
        // Taps within 500 ms of the last one are ignored, and nothing happens until an extension
        // has been loaded.
        starView.setOnClickListener(new NoDoubleClickListener(500L) {
            @Override
            protected void onNoDoubleClick(View view) {
                if (extension != null) {
                    // The old state is captured once, so the background call, the toast and the
                    // new icon all work from the same starting value even if the model changes
                    // meanwhile.
                    final boolean favorite = extension.isFavorite();
                    new BackgroundTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            // A favorite is removed and a non-favorite is added; the Boolean
                            // result says whether the call succeeded.
                            if (favorite) {
                                return FavoriteManager.getInstance().deleteFavorite(extension);
                            }
                            return FavoriteManager.getInstance().addFavorite(extension);
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showProgressDialog(R.string.public_saving);
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            closeProgressDialog();
                            // On success the manager state, the model and the icon all flip to the
                            // opposite of the captured state. On failure nothing changes and only
                            // a generic toast is shown.
                            if (result) {
                                FavoriteManager.getInstance().updateFavoriteState(extension.getExtId(), !favorite);
                                extension.setFavorite(!favorite);
                                showToast(favorite ? R.string.contacts_favorite_tip_fail : R.string.contacts_favorite_tip_success);
                                starView.setImageResource(!favorite ? R.drawable.icon_stared : R.drawable.icon_unstared);
                            } else {
                                showToast(R.string.conference_tip_faild);
                            }
                        }
                    }.executeParallel();
                }
            }
        });
    }

    public static void open(Context context, ExtensionModel extension) {
        // Opens the detail page with the source flag set to false.
        openWithSource(context, extension, false);
    }

    public static void openWithSource(Context context, ExtensionModel extension, boolean fromPage) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, InfoContainerActivity.class);
        bundle.putSerializable("contact", extension);
        intent.putExtra("data", bundle);
        // Type 10 is the value onBackClicked checks in order to finish InfoContainerActivity.
        intent.putExtra("type", 10);
        intent.putExtra("from", fromPage);
        context.startActivity(intent);
    }

    private void initData() {
        if (extension != null) {
            buildDetailItems();
            copyExtensionInfo(extension);
            nameView.setText(extension.getName());
            // An empty title hides the title row. A non-empty one gets its corner radius in a
            // posted call, after the card has been measured.
            if (TextUtils.isEmpty(extension.getTitle())) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setText(extension.getTitle());
                titleCard.post(this::applyCardRadius);
            }
            if (TextUtils.isEmpty(extension.getPresenceInfo())) {
                presenceInfoView.setVisibility(View.GONE);
            } else {
                presenceInfoView.setVisibility(View.VISIBLE);
                presenceInfoView.setText(extension.getPresenceInfo());
            }
            // The icon follows the stored favorite state, and listeners are bound last, after
            // every view is filled.
            starView.setImageResource(extension.isFavorite() ? R.drawable.icon_stared : R.drawable.icon_unstared);
            bindListeners();
        }
    }
}
