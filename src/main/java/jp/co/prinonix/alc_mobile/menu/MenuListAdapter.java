package jp.co.prinonix.alc_mobile.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.model.Credential;

/**
 * Each row shows Credential.label as the label and Credential.value as the setting value.
 */
public class MenuListAdapter extends ArrayAdapter {

    public MenuListAdapter(MenuListActivity menulistactivity, Context context, int resource, List objects)
    {
        super(context, resource, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private LayoutInflater inflater;

    public View getView(int position, View convertView, ViewGroup parent)
    {
    	Credential inputData = (Credential)getItem(position);

    	View outputView;
    	// value must be non-null. A non-empty value picks the two-field layout and is shown as
    	// "- value", while an empty value shows the label only.
    	if(inputData.value.length() > 0) {
    		outputView = inflater.inflate(R.layout.setting_menu_list,null);
    	}
    	else {
    		outputView = inflater.inflate(R.layout.single_list,null);
    	}
    	outputView.setClickable(false);
    	
    	// メニュー項目名
    	((TextView)outputView.findViewById(R.id.TextViewItem)).setText(inputData.label);

    	// 設定値
    	if(inputData.value.length() > 0) {
    		((TextView)outputView.findViewById(R.id.TextViewVal)).setText(new StringBuilder("- ").append(inputData.value).toString());
    	}
    	
        return outputView;
    }
}
