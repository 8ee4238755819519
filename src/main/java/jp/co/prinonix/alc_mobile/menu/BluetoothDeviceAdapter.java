/*
 * Shows each Attribute in the Bluetooth device list as a row built from the bluetooth_list layout,
 * with name in the first text field and value in the second. SetBluetoothListActivity builds it
 * over the list from readBluetoothList, and BluetoothScanReceiver appends discovered devices to
 * it.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.model.Attribute;

public class BluetoothDeviceAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    
	public BluetoothDeviceAdapter(SetBluetoothListActivity setbluetoothlistactivity, Context context, int textViewResourceId, List objects)
	{
	    super(context, textViewResourceId, objects);
	    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    Attribute inputData = (Attribute)getItem(position);
	    // A fresh row is inflated on every call and convertView is not used, so no state carries
	    // over between positions.
	    View view = inflater.inflate(R.layout.bluetooth_list,null);
	    view.setClickable(false);
	    
	    ((TextView)view.findViewById(R.id.TextViewItem1)).setText(inputData.name);
	    ((TextView)view.findViewById(R.id.TextViewItem2)).setText(inputData.value);

	    // Only enabled entries get the circle image; other rows keep whatever ImageViewIcon shows
	    // in the layout by default.
	    if(inputData.enabled) {
	        ((ImageView)view.findViewById(R.id.ImageViewIcon)).setImageResource(R.drawable.img_circle);
	    }
	    return view;

	}
}
