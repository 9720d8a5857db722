/*
 * Renders a chat row for a message that carries a file: it shows the first attached file's type
 * icon, name, size and download status, and opens a download screen when the row's content area is
 * tapped. convert fills the views from the message's file list on each bind, and onChildClick
 * reads the same first file again, so both rely on that list's order. Rows whose list is empty or
 * whose first entry is null are left unchanged and ignore taps.
 */
package app.message;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.message.FileDownloadActivity;
import com.jaltalin.linkus.message.vo.FileDownloadState;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.MsgWrapVo;

import java.util.List;

import filedownload.FileTypes;

/**
 * 文件消息
 */
public class FileMessageProvider extends MessageItemProvider {

    public FileMessageProvider(MessageActionListener l) {
        super(l);
        // Registering the content view as a child click target is what lets onChildClick below
        // receive taps on it.
        addChildClickViewIds(R.id.message_item_content);
    }

    @Override
    public int getItemViewType() {
        // View type code for file rows; it differs from the codes of every other provider in this
        // package (4, 10, 20, 50, 60, 100).
        return 40;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_file;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MsgWrapVo item) {
        super.convert(helper, item);

        ImageView fileIcon = helper.findView(R.id.message_item_file_icon_image);
        TextView fileName = helper.findView(R.id.message_item_file_name_label);
        TextView fileState = helper.findView(R.id.message_item_file_status_label);
        ProgressBar fileProgressBar = helper.findView(R.id.progress_file_item);

        List<FileVo> filesVoList = item.getMsgsVo().getFilesVoList();
        // Only the first file is shown; an empty or null list ends binding here without changing
        // any view.
        if (!CollectionUtils.isNotEmpty(filesVoList)) {
            return;
        }
        FileVo fileVo = filesVoList.get(0);
        if (fileVo == null) {
            return;
        }

        fileIcon.setImageResource(FileTypes.getFileIcon(fileVo.getType()));
        // A null or empty name falls back to a localized placeholder string.
        fileName.setText(TextUtils.isEmpty(fileVo.getName()) ? getContext().getString(R.string.message_file_unknown) : fileVo.getName());
        // A size of zero shows "-" and any other byte count is formatted by FileUtils2; every
        // state except downloading shows this string.
        String fileSize = fileVo.getSize() == 0 ? "-" : FileUtils2.formatFileSize(fileVo.getSize());

        // The bar is hidden first, so a recycled row shows it only when the state below is the
        // downloading case.
        fileProgressBar.setVisibility(View.GONE);

        FileDownloadState fileDownloadState = fileVo.getFileDownloadState();
        switch (fileDownloadState.getState()) {
            case 2:
                //下载完成
                fileState.setText(fileSize);
                break;
            case 4:
                //文件丢失
                fileState.setText(fileSize + "/" + getContext().getString(R.string.message_file_lost));
                // Lost and expired files replace the type icon set earlier with the expired icon.
                fileIcon.setImageResource(R.mipmap.icon_file_expired);
                break;
            case 1:
                //下载中
                fileProgressBar.setVisibility(View.VISIBLE);
                // While downloading, the label shows bytes received over total length, both passed
                // through the same formatter, instead of the stored file size.
                fileProgressBar.setProgress(fileDownloadState.getProgress());
                fileState.setText(FileUtils2.formatFileSize(fileDownloadState.getCurrentBytes()) + "/" +
                        FileUtils2.formatFileSize(fileDownloadState.getContentLength()));
                break;
            case 3:
                //文件过期
                fileState.setText(fileSize + "/" + getContext().getString(R.string.message_file_expired));
                fileIcon.setImageResource(R.mipmap.icon_file_expired);
                break;
            case 0:
                //未下载
                fileState.setText(fileSize + "/" + getContext().getString(R.string.im_undownloaded));
                break;
            // Any other state leaves the status label with the text it already had.
            default:
                break;
        }
    }

    @Override
    protected void onChildClick(BaseViewHolder helper, View view, MsgWrapVo item, int position) {
        super.onChildClick(helper, view, item, position);

        if (view.getId() != R.id.message_item_content) {
            return;
        }
        List<FileVo> filesVoList = item.getMsgsVo().getFilesVoList();
        // Same guard as in convert, so a tap on a row with no usable first file does nothing.
        if (!CollectionUtils.isNotEmpty(filesVoList) || filesVoList.get(0) == null) {
            return;
        }
        FileVo fileVo = filesVoList.get(0);
        FileDownloadActivity.start(getContext(), fileVo);
    }
}
