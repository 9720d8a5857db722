/*
 * Renders text-message rows: convert sets the body text and picks the text colour from a send or
 * receive flag fixed at construction. Clicks do nothing, and a long press on the item view is
 * passed to the enclosing row layout.
 */
package adapter;

import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.message.vo.HybridVo;

public class TextMessageAdapter extends FastClickAdapter<HybridVo> {

	/**
	 * Fixed per instance, so sent and received rows each need their own adapter.
	 */
	private final boolean isSend;

	public TextMessageAdapter(boolean isSend) {
		this.isSend = isSend;
	}

	@Override
	public int getLayoutId() {
		return R.layout.nim_message_item_text;
	}

	@Override
	public int getItemViewType() {
		return 10;
	}

	@Override
	public void convert(@NonNull BaseViewHolder helper, HybridVo item) {
		helper.setText(R.id.nim_message_item_text_body, item.getMsg_body());
		helper.setTextColorRes(R.id.nim_message_item_text_body, isSend ? R.color.im_send_msg : R.color.im_receive_msg);
	}

	@Override
	public boolean onChildLongClick(@NonNull BaseViewHolder adapter, @NonNull View view, HybridVo data, int position) {
		// No child views are registered for long clicks, so child long presses report not handled.
		return false;
	}

	@Override
	public boolean onLongClick(@NonNull BaseViewHolder adapter, @NonNull View view, HybridVo data, int position) {
		// Forwards to the RelativeLayout two levels up so that row's long-click handling decides;
		// any other ancestor type gives false.
		ViewParent parent = view.getParent().getParent();
		if (parent instanceof RelativeLayout) {
			return ((RelativeLayout) parent).performLongClick();
		}
		return false;
	}

	@Override
	protected void onChildFastClick(BaseViewHolder adapter, View view, HybridVo data, int position) {

	}

	@Override
	protected void onItemFastClick(BaseViewHolder adapter, View view, HybridVo data, int position) {

	}
}
