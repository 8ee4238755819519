/*
 * Shows an info message followed by the installed package's version name, and returns to the
 * previous screen when the back key is released or the back button is tapped. Both exits build the
 * same intent for getPrevActivityClass with prevId as "NEXT_ID", start it and finish this screen.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

/**
 * 本アプリケーションについて画面のActivityクラス
 */
public class AppInfoActivity extends BaseActivity implements View.OnClickListener 
{
	private static final String TAG = AppInfoActivity.class.getSimpleName();
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	// --------------------------------------------
	{
		this.logTag = TAG;
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.app_info_layout);
        
        currentId = R.string.title_app_info;
        
        TextView tvInfo = (TextView)this.findViewById( R.id.TextViewInfo );
        StringBuilder buf = new StringBuilder();
        buf.append( getString( R.string.msg_app_info ) );
        
    	// "0" is what the screen shows when the package lookup throws NameNotFoundException,
    	// because the catch leaves this value unchanged.
    	String versionName = "0";
        PackageManager pm = this.getPackageManager();
    	try
    	{
    		// Looks up this app's own package; a versionName of "1.2", for example, makes the text
    		// the info message followed directly by "1.2", with no separator added here.
    		PackageInfo pi = pm.getPackageInfo( getPackageName(), PackageManager.GET_META_DATA );
    		versionName = pi.versionName;
    	}
    	catch( PackageManager.NameNotFoundException e )
    	{
    		// do nothing.
    	}
    	
        buf.append( versionName );
        
		tvInfo.setText( buf.toString() );
		
        setButtonClickListener( R.id.ButtonBack, this );
	}
	
	@Override 
	public boolean dispatchKeyEvent( KeyEvent event )
	{
        // ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
        // バックキーが押された時は前の画面に戻す
        // ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
        
        boolean result;
        // Only the release of the back key is taken over, and returning true skips the super call
        // so the event is not handled twice; every other key or action falls through to the
        // default dispatch.
        if( event.getAction() == KeyEvent.ACTION_UP )
        {
            switch( event.getKeyCode() )
            {
			case KeyEvent.KEYCODE_BACK:
				// 前の画面に戻る。
	  			Intent intent = new Intent( this, getPrevActivityClass() );
	  			intent.putExtra( "NEXT_ID", prevId );
				startActivity( intent );
				// Finishing keeps this screen from staying on the back stack under the screen just
				// reopened.
				finish();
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
        	// 前の画面に戻る。
			Intent intent = new Intent( this, getPrevActivityClass() );
			intent.putExtra( "NEXT_ID", prevId );
			startActivity( intent );
			finish();
        break;
        }
	}
}
