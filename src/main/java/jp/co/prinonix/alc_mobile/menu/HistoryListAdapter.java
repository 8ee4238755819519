/*
 * Turns each MeasurementRecord into a history_list row showing its reformatted date, its id and a
 * coloured dot chosen by sendStat. The stored date text is parsed with a fixed pattern and printed
 * again with the list pattern from string resources. In the English locale a further text
 * substitution, also from resources, is applied. HistoryListActivity supplies all of these
 * strings.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.LocaleUtils;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

public class HistoryListAdapter extends ArrayAdapter {
	
	private LayoutInflater inflater;

    /**
     * Used only to read the string resources for the date formats.
     */
    final HistoryListActivity activity;
	
	public HistoryListAdapter(HistoryListActivity historylistactivity, Context context, int resource, List objects)
	{
		super(context, resource, objects);
		activity = historylistactivity;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MeasurementRecord inputData = (MeasurementRecord)getItem(position);
	    View view = inflater.inflate(R.layout.history_list,null);
		int iconResource = 0;
		view.setClickable(false);
		// date must match this pattern. If it cannot be parsed, the date cell stays empty.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String dateText = "";
		try {
		    Date date = dateFormat.parse(inputData.date);
		    // The output pattern comes from resources, so each language can order the date and
		    // time fields differently.
		    SimpleDateFormat listDateFormat = new SimpleDateFormat(activity.getString(R.string.format_datetime_list));
		    // Parsing and formatting both use the device default zone, so the wall-clock time
		    // comes out unchanged and only its layout differs.
		    listDateFormat.setTimeZone(TimeZone.getDefault());
		    dateText = listDateFormat.format(date);
		    if(LocaleUtils.getLocaleCode().equals("en"))
		    {
		    	// replaceFirst treats the target resource as a regular expression and swaps only
		    	// its first match.
		    	dateText = dateText.replaceFirst(activity.getString(R.string.format_datetime_list_target), activity.getString(R.string.format_datetime_list_replacement));
		    }
		} catch (ParseException e) {
			// 日時を解析できない場合は空欄のまま
		}
		// Statuses 3 and 5 share yellow. Any status outside 1 to 5 leaves iconResource at 0, so no icon is
		// set.
		switch (inputData.sendStat) {
		case 1:
			iconResource = R.drawable.img_round_blue;
			break;
		case 2:
			iconResource = R.drawable.img_round_red;
			break;
		case 3:
			iconResource = R.drawable.img_round_yellow;
			break;
		case 4:
			iconResource = R.drawable.img_round_black;
			break;
		case 5:
			iconResource = R.drawable.img_round_yellow;
			break;
		}
		
		// 測定日時
		((TextView)view.findViewById(R.id.TextViewDate)).setText(dateText);
		
		// ID
		((TextView)view.findViewById(R.id.TextViewID)).setText(inputData.id);
		
		if(iconResource != 0) {
		((ImageView)view.findViewById(R.id.ImageViewIcon)).setImageResource(iconResource);
		}
		
	    return view;
	}
}
