/*
 * Shows the communication-error screen with one OK button and plays a sound each time the screen
 * resumes. OK and a released Back key leave the same way: in unregistered mode the screen just
 * finishes, and otherwise the start screen opens with false.
 */
package jp.co.prinonix.alc_mobile;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 *	通信エラー画面
 */
public class ComErrActivity extends BaseActivity implements View.OnClickListener
{
	//------------------------
  private static final String TAG = ComErrActivity.class.getSimpleName();
  //------------------------
	// 画面に対する処理
	//------------------------
	@Override
  public void onCreate( Bundle savedInstanceState )
	{
		// Set before super.onCreate so the tag is already in place while the base class's onCreate
		// runs.
		logTag = TAG;
		super.onCreate( savedInstanceState );
		setContentView( R.layout.com_err_layout );
		//------------------------
		currentId = R.string.title_com_err;
		//------------------------
		setButtonClickListener( R.id.ButtonOK, this);
	}
	//------------------------
	@Override
  public void onClick( View v)
	{
		switch( v.getId() )
		{
			//---- OK
			case R.id.ButtonOK:
        //---- 初回起動時
        if ( isUnregisteredMode() )
        {
          finish();
        }
        //---- 通常の制御
        else
        {
          openStartScreen( false );
        }
				break;
		}
	}
  //----------------------------------------------------
  @Override
  public boolean dispatchKeyEvent( KeyEvent event )
  {
    boolean ret = true;

    // Back is acted on only at ACTION_UP and returns true without calling super, so the default
    // back handling on release never runs. The key-down still goes to super.
    if ( event.getAction() == KeyEvent.ACTION_UP )
    {
      if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
      {
        //---- 初回起動時
        if ( isUnregisteredMode() )
        {
          finish();
        }
        //---- 通常の制御
        else
        {
          openStartScreen( false );
        }
      }
      else
        ret = super.dispatchKeyEvent( event );
    }
    else
    {
      ret = super.dispatchKeyEvent( event );
    }

    return ret;
  }
	//----------------------------------------------------
	@Override
  public void onResume()
	{
		super.onResume();
		// Runs on every resume, so returning to this screen plays the sound again.
		playSound( R.raw.sound_12 );
	}
	//------------------------
}
