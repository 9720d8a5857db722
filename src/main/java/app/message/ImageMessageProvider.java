/*
 * Renders a single-image chat row and, on a tap, opens a PhotoPreview gallery of every non-GIF
 * image in the chat, starting at the tapped message's first image. Long-pressing a preview image
 * leads through a storage permission check on older Android versions and an XPopup confirmation
 * list, then copies the stored file into the device album on a background task. Calls run
 * previewImages, onPreviewLongClick, checkStoragePermissionAndSave, saveImage, saveImageToAlbum,
 * carrying the gallery's file list and position so the saved file matches the image pressed.
 */
package app.message;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.wgw.photo.preview.PhotoPreview;
import com.jaltalin.linkus.libs.utils.AlbumUtils;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.message.list.MsgAdapter;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.MsgWrapVo;
import com.jaltalin.linkus.widget.MessageImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.image.ImageSignature;
import app.login.ConversationManager;
import app.login.PermissionManager;
import permission.PermissionRequester;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片消息
 */
public class ImageMessageProvider extends MessageItemProvider {

    public ImageMessageProvider(MessageActionListener l) {
        super(l);
        // Makes the content view a child click target so onChildClick can open the preview.
        addChildClickViewIds(R.id.message_item_content);
    }

    @Override
    public int getItemViewType() {
        return 20;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_image;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MsgWrapVo item) {
        super.convert(helper, item);

        MessageImageView imageView = helper.findView(R.id.iv_msg);
        // Binding expects at least one file and displays only the first; loading is handed to
        // MessageImageView.loadFileImage.
        FileVo fileVo = item.getMsgsVo().getFilesVoList().get(0);

        imageView.loadFileImage(fileVo);
    }

    @Override
    protected void onChildClick(BaseViewHolder helper, View view, MsgWrapVo item, int position) {
        super.onChildClick(helper, view, item, position);
        if (view.getId() == R.id.message_item_content) {
            previewImages(item);
        }
    }

    private void previewImages(MsgWrapVo item) {
        List<MsgWrapVo> data = getAdapter().getData();
        List<FileVo> fileVoList = new ArrayList<>();
        // index stays 0 when the tapped message adds no image, so the preview then opens at the
        // chat's first image.
        int index = 0;

        for (MsgWrapVo msgWrapVo : data) {
            if (msgWrapVo.getMsgsVo().getMsg_type() == 0) {
                List<FileVo> filesVoList = msgWrapVo.getMsgsVo().getFilesVoList();
                if (!CollectionUtils.isNotEmpty(filesVoList)) {
                    continue;
                }
                // start records where this message's images begin; e.g. if earlier rows added 3
                // images and this one adds 2, they sit at positions 3 and 4 and start is 3.
                int start = fileVoList.size();
                for (int i = 0; i < filesVoList.size(); i++) {
                    FileVo fileVo = filesVoList.get(i);
                    String type = fileVo.getType();
                    if (TextUtils.isEmpty(type) || !type.contains("image")) {
                        continue;
                    }
                    if (type.equals("image/gif")) {
                        //不支持gif
                        continue;
                    }
                    fileVoList.add(fileVo);
                }
                // Identity comparison matches the tapped wrapper itself, and only when it added at
                // least one image.
                if (msgWrapVo == item && fileVoList.size() > start) {
                    //被点击项的下标
                    index = start;
                }
            }
        }

        FragmentActivity activity = (FragmentActivity) ((MsgAdapter) getAdapter()).getChatPage().activity;
        int finalIndex = index;
        // Progress is shown after a 200 ms delay and animations take 350 ms; the long-press lambda
        // passes along the position of the pressed image.
        PhotoPreview.with(activity)
                .delayShowProgressTime(200L)
                .imageLoader(ImageMessageProvider::loadPreviewImage)
                .sources(fileVoList)
                .defaultShowPosition(finalIndex)
                .animDuration(350L)
                .onLongClickListener((index1, returnObj, view) -> onPreviewLongClick(fileVoList, activity, index1, returnObj, view))
                .fullScreen(false)
                .build()
                .show();
    }

    /**
     * 图片预览加载
     */
    private static void loadPreviewImage(int position, Object item, ImageView imageView) {
        // The view's current drawable, if any, is kept as the placeholder; otherwise the large
        // error icon is used.
        Drawable placeholder = imageView.getDrawable();
        if (placeholder == null) {
            placeholder = imageView.getResources().getDrawable(R.mipmap.icon_msg_image_error_big);
        }

        // Glide loads the FileVo item itself, keyed by an ImageSignature built from it, with disk
        // caching off and memory caching on.
        com.bumptech.glide.Glide.with(imageView)
                .load(item)
                .apply(new RequestOptions()
                        .optionalFitCenter()
                        .signature(new ImageSignature(item))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false)
                        .dontAnimate()
                        .placeholder(placeholder)
                        .error(R.mipmap.icon_msg_image_error_big))
                .into(imageView);
    }

    /**
     * 图片预览长按
     */
    private boolean onPreviewLongClick(List<FileVo> imgList, FragmentActivity activity, int index, FrameLayout view, ImageView imageView) {
        //申请读写sd卡权限
        checkStoragePermissionAndSave(imgList, activity, index);
        // Returns false whatever happens in the save flow started above.
        return false;
    }

    private void saveImageToAlbum(FileVo item, File file, int index, String text) {
        //保存图片到相册
        new BackgroundTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... objects) {
                // The album file name is the file id plus ".jpg" when the type contains "jpeg" and
                // ".png" for any other type, e.g. id 42 with "image/jpeg" becomes "42.jpg".
                String suffix = item.getType().contains("jpeg") ? ".jpg" : ".png";
                return AlbumUtils.saveToAlbum(file, getContext(), item.getId() + suffix, "/linkus/");
            }

            @Override
            protected void onPostExecute(Uri uri) {
                super.onPostExecute(uri);
                // A null Uri from AlbumUtils counts as failure and shows the fail toast.
                if (uri != null) {
                    ToastUtils.showBottomToastText(getContext().getString(R.string.im_save_album));
                } else {
                    ToastUtils.showBottomToastText(getContext().getString(R.string.im_save_fail));
                }
            }
        }.execute();
    }

    /**
     * 申请读写sd卡权限
     */
    private void checkStoragePermissionAndSave(List<FileVo> imgList, FragmentActivity activity, int index) {
        // From Android 10 (Q) saving goes ahead without asking; below it, read and write storage
        // permissions are requested with a dialog and saving runs only when they are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImage(imgList, index);

        } else {
            PermissionManager.getInstance().requestPermissionsWithDialog(activity, new PermissionRequester.PermissionListener() {
                @Override
                public void onSuccessful(List<String> grantedPermissions) {
                    saveImage(imgList, index);
                }

                @Override
                public void onFailure(List<String> deniedPermissions) {

                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 弹窗提示是否保存图片
     */
    private void saveImage(List<FileVo> imgList, int index) {
        // index is the preview position, so it must lie within imgList; the stored file is found
        // by the file id in the message file directory.
        FileVo fileVo = imgList.get(index);
        //真实存储的文件
        File file = new File(ConversationManager.getInstance().getMessageFileDir(), fileVo.getId());
        // A missing local file shows the failure toast instead of the prompt; choosing the single
        // save entry in the prompt starts saveImageToAlbum.
        if (file.exists()) {
            //弹窗保存提示
            new com.lxj.xpopup.XPopup.Builder(getContext())
                    .hasShadowBg(false)
                    .isViewMode(true)
                    .isDestroyOnDismiss(true)
                    .hasShadowBg(false)
                    .asCenterList(null, new String[]{getContext().getString(R.string.im_save)}, null, (index1, s) -> saveImageToAlbum(fileVo, file, index1, s)).show();

        } else {
            ToastUtils.showBottomToastText(getContext().getString(R.string.im_save_fail));
        }
    }
}
