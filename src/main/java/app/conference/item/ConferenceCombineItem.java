/*
 * Binds one conference row of a list adapter. bindViews must run first: it captures the context,
 * the row's views and a blue highlight span. handleData then fills those views from a
 * ConferenceModel for a given position. The name gets the blue span over its highlighted range,
 * and the status icon shows whether the logged-in user is the conference admin. The update time is
 * formatted as a date when it holds epoch milliseconds, and the bottom divider is hidden on the
 * last row of the manager's conference list.
 */
package app.conference.item;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.DateTimeUtils;
import com.jaltalin.linkus.model.ConferenceModel;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.login.ConferenceManager;

import kale.adapter.item.AdapterItem;

import app.directory.ExtensionManager;

public class ConferenceCombineItem implements AdapterItem<ConferenceModel> {
    private Context context;
    private TextView nameView;
    private TextView countView;
    private TextView timeView;
    private ImageView statusView;
    private View bottomLine;
    /**
     * Created once per bound row in bindViews and reused on each handleData call, where it is
     * attached to a fresh builder every time.
     */
    private ForegroundColorSpan foregroundColorSpan = null;

    @Override
    public void setViews() {

    }

    @Override
    public void handleData(ConferenceModel data, int position) {
        // Used only for its size, so the last-row check below compares against the manager's
        // conference list, not the data passed in.
        List<ConferenceModel> items = ConferenceManager.getInstance().getConferenceList(context);
        SpannableStringBuilder builder = new SpannableStringBuilder(data.getName());
        //姓名高亮的起始坐标
        if (data.getHighlightedNameStart() > -1 && data.getHighlightedNameEnd() >= data.getHighlightedNameStart()) {
            // The span covers start inclusive to end exclusive, so start 2 and end 5 colour
            // characters 2 to 4; a negative start means no highlight.
            builder.setSpan(foregroundColorSpan, data.getHighlightedNameStart(), data.getHighlightedNameEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 当前用户是主持人
        if (Objects.equals(data.getAdmin(), ExtensionManager.getInstance().getLoginUserName())) {
            statusView.setImageResource(R.drawable.ic_callout);
        } else {
            statusView.setImageResource(R.drawable.ic_callin);
        }

        String updateTime = data.getUpdateTime();
        // Only a value beginning with "1" is parsed as milliseconds and formatted; any other value
        // is shown as is. updateTime must not be null.
        if (updateTime.startsWith("1")) {
            long time = Long.parseLong(data.getUpdateTime());
            Date date = new Date(time);
            updateTime = DateTimeUtils.formatDateTime(context, date);
        }
        timeView.setText(updateTime);
        nameView.setText(builder);
        int memberCount = data.getMemberList().size();
        // The member count fills the string resource, and the result is wrapped in parentheses.
        String count = String.format("(%s)", context.getString(R.string.conference_list_member, memberCount));
        countView.setText(count);

        // 最后一个隐藏bottomLine
        if (position == items.size() - 1) {
            // INVISIBLE hides the line but keeps its space, so the last row keeps the same height
            // as the others.
            bottomLine.setVisibility(View.INVISIBLE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void bindViews(@NonNull View root) {
        context = root.getContext();
        nameView = root.findViewById(R.id.conference_name_tv);
        countView = root.findViewById(R.id.conference_count_tv);
        timeView = root.findViewById(R.id.conference_time_tv);
        statusView = root.findViewById(R.id.conference_status_iv);
        bottomLine = root.findViewById(R.id.bottom_line);
        foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));

    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_conference_combine;
    }
}
