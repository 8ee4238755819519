/*
 * Builds the rows of a list of Credential items, choosing the row layout per item: an item with a
 * non-empty value shows its label plus the value, and an item with an empty value shows only its
 * label.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.model.Credential;

public class OthersMenuAdapter extends ArrayAdapter {
	private LayoutInflater inflater;

	public OthersMenuAdapter( MenuListOthersActivity context, Context c, int id, List<Credential> objects ) {
		super( c, id, objects );
		inflater = (LayoutInflater) c.getSystemService( Context.LAYOUT_INFLATER_SERVICE ); 
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
        // 指定した位置のデータを取得
		Credential item = (Credential)getItem( position );

		// The same length test picks the layout here and guards the value lookup below, so
		// TextViewVal is only looked up in the two-line layout. For example, label "Mode" with
		// value "On" shows "Mode" and "- On".
		View v = (item.value.length() > 0) ? inflater.inflate( R.layout.setting_menu_list, null ) : inflater.inflate( R.layout.single_list, null );
		v.setClickable( false );

		// 表示
		((TextView)v.findViewById( R.id.TextViewItem )).setText( item.label );
		if( item.value.length() > 0 ) ((TextView)v.findViewById( R.id.TextViewVal )).setText( "- " + item.value );

		return v;
	}

}
