/*
 * Binds one RouteModel into a list row for the adapter library. bindViews looks up the name and
 * prefix text views once per row view, and handleData fills them with the item's name and prefix
 * each time the row is bound; setViews adds nothing.
 */
package bugreport;

import android.view.View;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.model.RouteModel;

import kale.adapter.item.AdapterItem;

public class RoutePrefixItemHolder implements AdapterItem<RouteModel> {

  private TextView nameView, prefixView;

  @Override
  public int getLayoutResId() {
    return R.layout.item_setting_prefix;
  }

  @Override
  public void bindViews(View root) {
    nameView = root.findViewById(R.id.tv_item_name);
    prefixView = root.findViewById(R.id.tv_item_prefix);
  }

  @Override
  public void setViews() {
  }

  @Override
  public void handleData(RouteModel item, int position) {
    nameView.setText(item.getName());
    prefixView.setText(item.getPrefix());
  }
}
