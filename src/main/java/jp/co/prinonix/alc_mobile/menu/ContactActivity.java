/*
 * Shows contact details whose telephone text is an HTML string resource rendered as a tappable
 * link, and returns to the previous screen when the back key is released or the back button is
 * tapped. Both exits start getPrevActivityClass with prevId as "NEXT_ID" and finish this screen.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

/**
 * 連絡先画面のActivityクラス
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener 
{
	private static final String TAG = ContactActivity.class.getSimpleName();
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	// --------------------------------------------
	{
		this.logTag = TAG;
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.contact_layout);
        
        currentId = R.string.title_contact;
        
        Spanned tel;
        // The fromHtml form that takes a flag exists only from API level 24, and older releases
        // have only the single-argument form, so the branch picks whichever one the running device
        // supports.
        if( Build.VERSION.SDK_INT >= 24 ) 
        {
        	tel = Html.fromHtml( getString( R.string.msg_contact4 ), Html.FROM_HTML_MODE_LEGACY );
        }
        else
        {
        	tel = Html.fromHtml( getString( R.string.msg_contact4 ) );
        }
        
        TextView tvTel = (TextView)this.findViewById( R.id.TextViewTel );
		tvTel.setText( tel );
		// Without LinkMovementMethod, links in the Spanned text would be displayed but would not
		// respond to taps.
		tvTel.setMovementMethod( LinkMovementMethod.getInstance() );
		
        setButtonClickListener( R.id.ButtonBack, this );
	}
	
	@Override 
	public boolean dispatchKeyEvent( KeyEvent event )
	{
        // ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
        // バックキーが押された時は前の画面に戻す
        // ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
        
        boolean result;
        // Only the back key's release is intercepted, and true is returned before the super call;
        // all other events go to the default dispatch.
        if( event.getAction() == KeyEvent.ACTION_UP )
        {
            switch( event.getKeyCode() )
            {
			case KeyEvent.KEYCODE_BACK:
				// 前の画面に戻る。
	  			Intent intent = new Intent( this, getPrevActivityClass() );
	  			intent.putExtra( "NEXT_ID", prevId );
				startActivity( intent );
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
