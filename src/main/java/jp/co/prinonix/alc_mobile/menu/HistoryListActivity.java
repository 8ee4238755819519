/*
 * Lists every stored test result newest first and opens HistoryDetailActivity for a tapped row.
 * Records from findRecords(null) are copied into historyList in reverse order, so row position p
 * corresponds to records[length-1-p]. A tap passes that record's date as "HIST_KEY" along with the
 * current scroll position, and the detail screen hands the scroll position back so this list
 * reopens at the same row.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.database.SendDataHelper;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

/**
 * 呼気検査結果リスト画面Activityクラス
 */
public class HistoryListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private static final String TAG = HistoryListActivity.class.getSimpleName();
	
	private ListView 	 listView;
	private HistoryListAdapter adapter;
	
	private List historyList;
	
	private MeasurementRecord[] records = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	// ------------------------------------------------
	{
		this.logTag = TAG;
		super.onCreate(savedInstanceState);
        setContentView( R.layout.history_list_layout );
        currentId = R.string.title_history_list;

        Intent intent = getIntent();
        int visiblePos = intent.getIntExtra( "VISIBLE_POS", 0 );
        int topOffset = intent.getIntExtra( "TOP_POS", 0 );
        
		setButtonClickListener( R.id.ButtonBack, this );
		
		listView = (ListView)findViewById( R.id.ListViewHistory );
		
		// The copy is reversed: with 5 records, row 0 shows records[4] and row 4 shows records[0].
		historyList = new ArrayList();
		SendDataHelper sDh = new SendDataHelper( this );
		records = sDh.findRecords( null );
		sDh.close();
		
		if( records != null )
		{
			for( int i = 0; i < records.length; i++ ) 
			{
				historyList.add( records[records.length - 1 - i] );
			}
		}
		
		adapter = new HistoryListAdapter( this, this, 0, historyList );
		listView.setAdapter( adapter );
		listView.setDivider( ContextCompat.getDrawable( this, R.drawable.img_line ) );
		listView.setOnItemClickListener( this );
		// Restores the scroll position from the extras; a fresh start has neither extra, so both
		// default to 0 and the list opens at the top.
		listView.setSelectionFromTop( visiblePos, topOffset );
	}

	@Override 
	public boolean dispatchKeyEvent( KeyEvent event )
	{
		boolean result;
		// Releasing the back key and tapping the back button both lead to openStartScreen(false).
		if( event.getAction() == KeyEvent.ACTION_UP )
		{
			switch( event.getKeyCode() )
			{
			case KeyEvent.KEYCODE_BACK:
				openStartScreen( false );
				return true;
			}
		}
		result = super.dispatchKeyEvent( event );
		return result;
	}

	@Override
	public void onClick( View v )
	// --------------------------
	{
		int viewId = v.getId();
		switch( viewId )
		{
		case R.id.ButtonBack:
			openStartScreen( false );
			break;
		}
	}

	@Override
	public void onItemClick(	AdapterView     parent,
								View            clickedView,
								int             position,
								long            id )
	// ------------------------------------------
	{
		int visiblePos = listView.getFirstVisiblePosition();
		// The first visible child's top is its offset in pixels, which setSelectionFromTop later
		// uses to restore the exact scroll position.
		View v = listView.getChildAt( 0 );
		int top = v.getTop();
		Intent intent= new Intent( this, HistoryDetailActivity.class );
		// Uses the same reverse mapping as the list fill; for example, position 0 of 5 records
		// reads records[4].date.
		intent.putExtra( "HIST_KEY", records[records.length - 1 - position].date );
		intent.putExtra( "VISIBLE_POS", visiblePos );
		intent.putExtra( "TOP_POS", top );
		startActivity( intent );
		finish();
	}

}
