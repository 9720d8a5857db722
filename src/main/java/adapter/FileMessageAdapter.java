/*
 * Renders file-message rows in a chat list and reacts to taps and long presses on them. convert
 * fills an icon, a name and a status line from the item's FileVo; the status line and icon then
 * depend on the download state. Tapping the file container opens the download screen for that
 * file. A long press is handed up to the enclosing row layout.
 */
package adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.message.FileDownloadActivity;
import com.jaltalin.linkus.message.vo.FileDownloadState;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.HybridVo;

import filedownload.FileTypes;

public class FileMessageAdapter extends FastClickAdapter<HybridVo> {

	public FileMessageAdapter() {
		// Registering the container for both click kinds is what routes its taps to
		// onChildFastClick and its long presses to onChildLongClick.
		addChildClickViewIds(R.id.rl_file_container);
		addChildLongClickViewIds(R.id.rl_file_container);
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_message_item_file;
	}

	@Override
	public int getItemViewType() {
		// Fixed type value for file rows, distinct from the 20 and 10 returned by the image and
		// text adapters.
		return 40;
	}

	@Override
	public void convert(@NonNull BaseViewHolder helper, HybridVo item) {
		ImageView iconImage = helper.findView(R.id.message_item_file_icon_image);
		TextView msgStatusLabel = helper.findView(R.id.message_item_file_name_label);
		TextView agreedLabel = helper.findView(R.id.message_item_file_status_label);
		ProgressBar progress_file_item = helper.findView(R.id.progress_file_item);
		// Rows whose item has no FileVo are left as the recycled view last showed them.
		if (item.getFileVo() != null) {
			FileVo fileVo = item.getFileVo();
			iconImage.setImageResource(FileTypes.getFileIcon(fileVo.getType()));
			msgStatusLabel.setText(TextUtils.isEmpty(fileVo.getName()) ? getContext()
					.getString(R.string.message_file_unknown) : fileVo.getName());
			// A size of 0 shows "-" rather than a formatted zero, and that text is reused as the
			// prefix for most states below.
			String size = fileVo.getSize() == 0 ? "-" : FileUtils2.formatFileSize(fileVo.getSize());
			agreedLabel.setText(size);
			FileDownloadState fileDownloadState = fileVo.getFileDownloadState();
			int state = fileDownloadState.getState();
			// The bar is hidden first because row views are reused; only the downloading case
			// turns it back on, so a row never keeps a stale bar from another item.
			progress_file_item.setVisibility(View.GONE);
			// A state outside 0 to 4 matches no case, leaving the plain size text set above and
			// the type icon.
			switch (state) {
				case 0: // not downloaded
					agreedLabel.setText(size + "/" + getContext().getString(R.string.im_undownloaded));
					break;
				case 1: // downloading
					progress_file_item.setVisibility(View.VISIBLE);
					progress_file_item.setProgress(fileDownloadState.getProgress());
					// While downloading, the label shows bytes received over total length instead
					// of the stored size.
					agreedLabel.setText(
							FileUtils2.formatFileSize(fileDownloadState.getCurrentBytes()) + "/" + FileUtils2.formatFileSize(fileDownloadState.getContentLength()));

					break;
				case 2: // downloaded
					agreedLabel.setText(size);
					break;
				case 3: // expired
					agreedLabel.setText(size + "/" + getContext().getString(R.string.message_file_expired));
					// Expired and lost files share the same replacement icon, overriding the type
					// icon set above.
					iconImage.setImageResource(R.mipmap.icon_file_expired);
					break;
				case 4: // lost
					agreedLabel.setText(size + "/" + getContext().getString(R.string.message_file_lost));
					iconImage.setImageResource(R.mipmap.icon_file_expired);
					break;
			}
		}

	}

	@Override
	public boolean onChildLongClick(@NonNull BaseViewHolder adapter, @NonNull View view, HybridVo data, int position) {
		// Goes two levels up from the container; if that ancestor is a RelativeLayout, its own
		// long-click handling decides the result, otherwise the base adapter does.
		ViewParent parent = view.getParent().getParent();
		if (parent instanceof RelativeLayout) {
			return ((RelativeLayout) parent).performLongClick();
		}
		return super.onChildLongClick(adapter, view, data, position);
	}

	@Override
	protected void onChildFastClick(BaseViewHolder adapter, View view, HybridVo data, int position) {
		if (view.getId() == R.id.rl_file_container) {
			FileVo fileVo = data.getFileVo();
			FileDownloadActivity.start(getContext(), fileVo);

		}
	}

	/**
	 * Taps on the row outside the container do nothing.
	 */
	@Override
	protected void onItemFastClick(BaseViewHolder adapter, View view, HybridVo data, int position) {

	}

}
