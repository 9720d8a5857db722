/*
 * Renders image-message rows and drives a preview gallery with a save-to-album action. Each row
 * hands its FileVo to MessageImageView to draw. A tap on the image opens a preview over the whole
 * shared files list, starting at the tapped file. A long press inside the preview runs
 * checkPermissionAndSave, then showSaveDialog, then saveImage, which copies the locally cached
 * file into the album on a background task and reports success or failure by toast.
 */
package adapter;

import com.bumptech.glide.signature.ObjectKey;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.wgw.photo.preview.PhotoPreview;
import com.jaltalin.linkus.libs.utils.AlbumUtils;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.HybridVo;
import com.jaltalin.linkus.widget.MessageImageView;

import com.lxj.xpopup.XPopup;
import app.login.ConversationManager;
import app.login.PermissionManager;
import permission.PermissionRequester;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class ImageMessageAdapter extends FastClickAdapter<HybridVo> {

	/**
	 * The gallery list shared by every row: it is the preview's source list, and preview page
	 * indices are used directly as indices into it when saving.
	 */
	private final List<FileVo> files;
	/**
	 * Needed for the preview library and for the permission request dialog.
	 */
	private final FragmentActivity activity;

	public ImageMessageAdapter(FragmentActivity activity, List<FileVo> files) {
		this.files = files;
		this.activity = activity;
		addChildClickViewIds(R.id.iv_msg);
		addChildLongClickViewIds(R.id.iv_msg);
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_msg_image;
	}

	@Override
	public int getItemViewType() {
		return 20;
	}

	@Override
	public void convert(@NonNull BaseViewHolder helper, HybridVo item) {

		MessageImageView imageView = helper.findView(R.id.iv_msg);
		imageView.loadFileImage(item.getFileVo());

	}

	@Override
	public boolean onChildLongClick(@NonNull BaseViewHolder adapter, @NonNull View view, HybridVo data, int position) {
		// Goes three levels up to reach the row layout; when that ancestor is not a RelativeLayout
		// the long press is reported as not handled.
		ViewParent parent = view.getParent().getParent().getParent();
		if (parent instanceof RelativeLayout) {
			return ((RelativeLayout) parent).performLongClick();
		}
		return false;
	}

	@Override
	protected void onChildFastClick(BaseViewHolder adapter, View view, HybridVo data, int position) {
		if (view.getId() != R.id.iv_msg) {
			return;
		}
		FileVo showFile = data.getFileVo();
		// Waits 200 ms before showing progress and animates for 350 ms; passing files as sources
		// lets the user swipe through every image, not only the tapped one.
		PhotoPreview.with(activity)
				.delayShowProgressTime(200L)
				.imageLoader((targetPosition, item, targetView) -> loadImage(targetPosition, item, targetView)).sources(files).defaultShowPosition(findTargetFileIndex(showFile))
				.animDuration(350L).onLongClickListener((targetPosition, layout, targetView) -> handlePreviewLongClick(targetPosition, layout, targetView)).fullScreen(false).build().show();
	}

	// Index of the clicked file in the preview list, 0 if it is not found
	private int findTargetFileIndex(FileVo showFile) {
		// Matches by id, not by object identity, so the row's FileVo finds the list entry with the
		// same id; with duplicate ids the first one wins.
		int target = 0;
		for (int i = 0; i < files.size(); i++) {
			if (Objects.equals(showFile.getId(), files.get(i).getId())) {
				target = i;
				break;
			}
		}
		return target;
	}

	@Override
	protected void onItemFastClick(BaseViewHolder adapter, View view, HybridVo data, int position) {

	}


	/**
	 * item is an element of files, passed through by the preview library as a plain Object.
	 */
	private static void loadImage(int position, Object item, ImageView targetView) {
		// Reusing the view's current drawable as placeholder keeps the image already shown instead
		// of flashing blank; a view with no drawable falls back to the large error image.
		Drawable drawable = targetView.getDrawable();
		if (drawable == null) {
			drawable = targetView.getResources().getDrawable(R.mipmap.icon_msg_image_error_big);
		}
		// The signature keys the request by the item itself; disk caching is off while the memory
		// cache stays on.
		Glide.with(targetView).load(item).apply(new RequestOptions().optionalFitCenter().signature(new ObjectKey(item)).diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(false)
				.dontAnimate().placeholder(drawable)
				.error(R.mipmap.icon_msg_image_error_big)).into(targetView);
	}

	private boolean handlePreviewLongClick(int targetPosition, FrameLayout framelayout, ImageView imageView) {
		// The page index from the preview selects which entry of files is offered for saving.
		checkPermissionAndSave(files, activity, targetPosition);
		return false;
	}

	private void saveImage(FileVo fileVo, File file, int which, String text) {
		new BackgroundTask<Void, Void, Uri>() {
			@Override
			protected Uri doInBackground(Void... voids) {
				// Picks the extension from the MIME-like type: "image/jpeg" gives ".jpg" and any
				// type without "jpeg" gives ".png", so id "abc" with type "image/jpeg" is saved as
				// "abc.jpg".
				String format = fileVo.getType().contains("jpeg") ? ".jpg" : ".png";
				String imgName = fileVo.getId() + format;
				// Writes into a fixed subfolder of the album; a null Uri is what signals failure
				// to onPostExecute.
				return AlbumUtils.saveImageToAlbum(file, ImageMessageAdapter.this.getContext(), imgName, "/linkus/");
			}

			@Override
			protected void onPostExecute(Uri uri) {
				super.onPostExecute(uri);
				if (uri != null) {
					ToastUtils.showBottomToastText(ImageMessageAdapter.this.getContext().getString(R.string.im_save_album));
				} else {
					ToastUtils.showBottomToastText(ImageMessageAdapter.this.getContext().getString(R.string.im_save_fail));
				}

			}
		}.execute();
	}

	// Storage permissions are only requested below Android 10
	private void checkPermissionAndSave(List<FileVo> imageInfos, FragmentActivity activity, int position) {
		// From API 29 upward the dialog opens at once; below that, it opens only after both
		// storage permissions are granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			showSaveDialog(imageInfos, position);
		} else {
			PermissionManager.getInstance().requestPermissionsWithDialog(activity, new PermissionRequester.PermissionListener() {
				@Override
				public void onSuccessful(List<String> permission) {
					showSaveDialog(imageInfos, position);
				}

				// A denial ends the flow silently: no dialog and no toast.
				@Override
				public void onFailure(List<String> permission) {

				}
			}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

	}

	private void showSaveDialog(List<FileVo> imageInfos, int position) {
		final FileVo fileVo = imageInfos.get(position);
		// The cached copy is named by the file id inside the message file directory; if it is not
		// on disk, the failure toast shows and no dialog opens.
		final File file = new File(ConversationManager.getInstance().getMessageFileDir(), fileVo.getId());
		if (!file.exists()) {
			ToastUtils.showBottomToastText(getContext().getString(R.string.im_save_fail));
			return;
		}
		// A single-entry centred list; choosing that entry starts the background save of this
		// file.
		new XPopup.Builder(getContext()).hasShadowBg(Boolean.FALSE).isViewMode(true).isDestroyOnDismiss(true).hasShadowBg(Boolean.FALSE).asCenterList(null, new String[] {
				getContext().getString(R.string.im_save)
		}, null, (which, text) -> saveImage(fileVo, file, which, text)).show();
	}


}
