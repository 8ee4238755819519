/*
 * Builds the rows of the communication settings menu from Credential label/value pairs. getView
 * uses a two-line layout when the item's value is non-empty, showing the label and then the value
 * prefixed with "- ". Otherwise it uses a one-line layout with only the label. Each call inflates
 * a new row without reusing convertView, and the row is set not clickable.
 */
package jp.co.prinonix.alc_mobile.menu.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.model.Credential;

public class MenuListAdapter extends ArrayAdapter<Credential> {
  /**
   * Obtained once in the constructor from the context's layout inflater service and reused by
   * every getView call.
   */
  private LayoutInflater inflater = null;

  /**
   * The activity argument is neither stored nor used; only context, resource and objects reach
   * ArrayAdapter.
   */
  public MenuListAdapter(MenuListComActivity activity, Context context, int resource, List<Credential> objects) {
    super(context, resource, objects);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    Credential item = getItem(position);

    // 2行
    if (item.value.length() > 0) {
      view = inflater.inflate(R.layout.setting_menu_list, null);
      view.setClickable(false);
      TextView title1 = (TextView) view.findViewById(R.id.TextViewItem);
      title1.setText(item.label);
      TextView title2 = (TextView) view.findViewById(R.id.TextViewVal);
      title2.setText("- " + item.value);
    }
    // 1行
    else {
      view = inflater.inflate(R.layout.single_list, null);
      view.setClickable(false);
      TextView title1 = (TextView) view.findViewById(R.id.TextViewItem);
      title1.setText(item.label);
    }

    return view;
  }
}
