/*
 * Hosts a tri-peaks card game whose rules and scores live in native code, and connects it to
 * Android. onCreate reads saved preferences and pushes them into the native side. It also opens
 * four raw resources and stores their descriptor, offset and length in RunOptions static fields,
 * then starts a game, registers this activity natively and installs the GL surface view. Menu
 * choices change the layout, face-up mode or lighting. onPause and onStop read native state back
 * into SharedPreferences, while onPause/onResume toggle RunOptions.runflag together with the GL
 * view, and onDestroy closes the descriptors.
 */
package bravarex.Tripeaks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import java.io.IOException;

public class Tripeaks extends Activity {
	
	 static {
	        // Runs when the class is initialised, so the native methods declared at the bottom are
	        // bound before onCreate makes its first native call.
	        System.loadLibrary("tripeaks");
	    }

  private GLSurfaceView mGLView;
  public static final String PREFS_NAME = "VintageTriPeaksPrefsFile";
  /**
   * Java copy of the native face-up flag; the natives expose no getter, so this copy is what gets
   * toggled and persisted.
   */
  private boolean gamemode;
  /**
   * The initial true never takes effect, because onCreate overwrites it with the stored value,
   * which defaults to false.
   */
  private boolean uselighting =true;
  /**
   * Holds one of "classic", "random", "mirror" or "triangle"; it is passed to SetLayout and saved
   * under "layout".
   */
  private String chosenlayout;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	  super.onCreate(savedInstanceState);

    	    // Restore preferences
    	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      
            chosenlayout=settings.getString("layout", "classic");
            // Layout, mode, lighting and scores are all pushed to native code here, before NewGame
            // is called further down.
            SetLayout(chosenlayout);
    	    gamemode = settings.getBoolean("strategymode", false);
    	    SetStrategyMode(gamemode);
    	    uselighting = settings.getBoolean("uselighting", false);
    	    SetUseLighting(uselighting);
    	    int high = settings.getInt("highscore", 0);
    	    SetHighScore(high);



            // When "highscore1" is missing or stored as 0, slot 0 is seeded from the single
            // "highscore" value; e.g. highscore 1200 with no highscore1 puts 1200 at position 0.
            if(settings.getInt("highscore1",0)==0)
            {
                SetScoreWithPosition(high,0);
            }
            else {
                SetScoreWithPosition(settings.getInt("highscore1",0), 0);
            }
            // Positions 1–4 map to keys highscore2..highscore5, the same mapping onPause uses to
            // write them.
            SetScoreWithPosition(settings.getInt("highscore2",0),1);
            SetScoreWithPosition(settings.getInt("highscore3",0),2);
            SetScoreWithPosition(settings.getInt("highscore4",0),3);
            SetScoreWithPosition(settings.getInt("highscore5",0),4);

    	    RunOptions.backgroundtile = settings.getInt("background", 0);


	    // A raw resource sits inside the APK, so native code needs the offset and length as well
	    // as the fd. Descriptors stay open in static fields for texture reloads until onDestroy.
	    RunOptions.RawAssetsDescriptor = getResources().openRawResourceFd(R.raw.cards);
	    // When the descriptor is null, fd/off/len keep whatever values they held before.
	    if (RunOptions.RawAssetsDescriptor != null) {

		    RunOptions.fd = RunOptions.RawAssetsDescriptor.getParcelFileDescriptor().getFd();
		    RunOptions.off = RunOptions.RawAssetsDescriptor.getStartOffset();
		    RunOptions.len = RunOptions.RawAssetsDescriptor.getLength();
	    }

	    RunOptions.RawAssetsDescriptor2 = getResources().openRawResourceFd(R.raw.vintagescarlet);
	   if(RunOptions.RawAssetsDescriptor2!=null) {

		    RunOptions.fd2 = RunOptions.RawAssetsDescriptor2.getParcelFileDescriptor().getFd();
		    RunOptions.off2 = RunOptions.RawAssetsDescriptor2.getStartOffset();
		    RunOptions.len2 = RunOptions.RawAssetsDescriptor2.getLength();
	    }

	    RunOptions.RawAssetsDescriptor3 = getResources().openRawResourceFd(R.raw.redtile);
	    if(RunOptions.RawAssetsDescriptor3!=null) {

		    RunOptions.fd3 = RunOptions.RawAssetsDescriptor3.getParcelFileDescriptor().getFd();
		    RunOptions.off3 = RunOptions.RawAssetsDescriptor3.getStartOffset();
		    RunOptions.len3 = RunOptions.RawAssetsDescriptor3.getLength();
	    }

	    RunOptions.RawAssetsDescriptor4 = getResources().openRawResourceFd(R.raw.purpletile);
	    if(RunOptions.RawAssetsDescriptor4!=null) {

		    RunOptions.fd4 = RunOptions.RawAssetsDescriptor4.getParcelFileDescriptor().getFd();
		    RunOptions.off4 = RunOptions.RawAssetsDescriptor4.getStartOffset();
		    RunOptions.len4 = RunOptions.RawAssetsDescriptor4.getLength();
	    }

	    Log.i("Tripeaks","OnCreate!");
        // The game is created before the activity is registered natively and before the GL view
        // exists.
        NewGame();
            SetMainActivity(this);
        mGLView = new DemoGLSurfaceView(this,this);
        setContentView(mGLView);
        decorView = getWindow().getDecorView();
    }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      // Immersive flags are cleared when the user reveals the bars, so they are reapplied each
      // time the window regains focus.
      if (hasFocus) {
          hideSystemUI();
      }
  }

  /**
   * IMMERSIVE keeps the bars hidden while touches reach the game, and the LAYOUT flags lay content
   * out as if the bars were absent, so the view is not resized when they appear.
   */
  public void hideSystemUI() {
      // Hide the nav bar and status bar
      getWindow().getDecorView().setSystemUiVisibility(
                      View.SYSTEM_UI_FLAG_IMMERSIVE |
                      View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                      View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                      View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  // Shows the system bars by removing all the flags
// except for the ones that make the content appear under the system bars.
  private void showSystemUI() {
      getWindow().getDecorView().setSystemUiVisibility(
                      View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
  }

  View decorView;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // onOptionsItemSelected dispatches on these exact title strings, so a title changed here must
    // be changed there too.
    menu.add("New Game");
      menu.add("Random layouts");
      menu.add("Classic layout");
      menu.add("Mirror layout");
      menu.add("Triangle layout");

	      menu.add("Toggle face up mode");
          menu.add("Toggle mood lights");
	    return true;
    
  }

    @Override
	protected void onStop()
	{
    	super.onStop();
       
    	// onStop saves the mode, lighting, best score, background and layout; the five ranked
    	// slots are written only in onPause.
    	Log.i("Tripeaks","OnStop!");

    	// We need an Editor object to make preference changes.
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean("strategymode", gamemode);
    	editor.putBoolean("uselighting", uselighting);
	int score = GetHighScore();
    	editor.putInt("highscore", score);
    	editor.putInt("background", GetBackground());
    	editor.putString("layout",chosenlayout);

    	// Keeps the static background choice in step with the native side.
    	RunOptions.backgroundtile=GetBackground();
    	// Commit the edits!
    	editor.commit();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The GL thread is paused and ends with this activity; the next onCreate reopens them.
		try {
			if (RunOptions.RawAssetsDescriptor != null) RunOptions.RawAssetsDescriptor.close();
			if (RunOptions.RawAssetsDescriptor2 != null) RunOptions.RawAssetsDescriptor2.close();
			if (RunOptions.RawAssetsDescriptor3 != null) RunOptions.RawAssetsDescriptor3.close();
			if (RunOptions.RawAssetsDescriptor4 != null) RunOptions.RawAssetsDescriptor4.close();
		} catch (IOException e) {
		}
	}


  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
	  // None of the items added in onCreateOptionsMenu has a submenu, so each selection reaches
	  // the title checks.
	  if(!item.hasSubMenu())
	  {
          if(item.getTitle()=="New Game")
          {
              NewGame();
          }
          // Each layout choice follows the same steps: remember the name, tell native code, then
          // deal a new game with it.
          if(item.getTitle()=="Random layouts")
		  {
			  chosenlayout="random";
			  SetLayout(chosenlayout);
              NewGame();
          }
          if(item.getTitle()=="Classic layout")
          {
              chosenlayout="classic";
              SetLayout(chosenlayout);
              NewGame();
          }
          if(item.getTitle()=="Mirror layout")
          {
              chosenlayout="mirror";
              SetLayout(chosenlayout);
              NewGame();
          }
          if(item.getTitle()=="Triangle layout")
          {
              chosenlayout="triangle";
              SetLayout(chosenlayout);
              NewGame();
          }
          if(item.getTitle()=="Toggle face up mode")
          {
              // The native flag is set from the old value before the local copy flips, so both end
              // up equal; unlike the layout choices, this does not start a new game.
              SetStrategyMode(!gamemode);
              gamemode = !gamemode;
          }
          if(item.getTitle()=="Toggle mood lights")
          {
              // Toggles lighting the same way as face-up mode above; the value is persisted in
              // onPause and onStop.
              SetUseLighting(!uselighting);
              uselighting = !uselighting;
          }
      }
	  return true;

  }

    @Override
    protected void onPause() {
        super.onPause();

        // runflag is cleared before the GL thread pauses, and onResume sets it again before the
        // thread resumes.
        RunOptions.runflag=false;
        mGLView.onPause();
        Log.i("Tripeaks","OnPause!");
        int score = GetHighScore();
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("highscore", score);
        editor.putInt("background", GetBackground());
        editor.putString("layout",chosenlayout);
        editor.putBoolean("uselighting", uselighting);
        // Ranked scores for positions 0–4 go to highscore1..highscore5, which onCreate reads back.
        editor.putInt("highscore1",GetScoreFromPosition(0));
        editor.putInt("highscore2",GetScoreFromPosition(1));
        editor.putInt("highscore3",GetScoreFromPosition(2));
        editor.putInt("highscore4",GetScoreFromPosition(3));
        editor.putInt("highscore5",GetScoreFromPosition(4));

        RunOptions.backgroundtile=GetBackground();
            editor.commit();
	}

	@Override
	protected void onResume(){
		// Mirrors onPause in reverse: the flag is raised first, then the GL view resumes.
		RunOptions.runflag=true;
    	mGLView.onResume();
    	super.onResume();
	}
	 public void onBackPressed() {
		    // Native code decides whether back means quit: only a result of 1 opens the dialog,
		    // and any other value leaves the activity where it is.
		    if (backPressed() == 1) {
		        new AlertDialog.Builder(this)
		            .setTitle("Quit")
		            .setMessage("Quit Vintage Tripeaks?")
		            .setIcon(android.R.drawable.ic_dialog_alert)
		            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    // Calls Activity's default back handling, bypassing this override so
		                    // the dialog is not shown again.
		                    Tripeaks.super.onBackPressed();
		                }
		            })
		            .setNegativeButton("No", null)
		            .show();
		    }
		}
	
    /**
     * Implemented in the tripeaks library; positions used by this class run from 0 to 4.
     */
    private static native void SetScoreWithPosition(int score,int position);
    private static native int GetScoreFromPosition(int position);
    private static native int GetHighScore();
    private static native void SetHighScore(int score);
    private static native void NewGame();

    private static native void SetMainActivity(Tripeaks mainActivity);
  
    private static native void Shuffle();
    
    private static native void SetStrategyMode(boolean faceup);

    private static native void SetUseLighting(boolean use);

		private static native void Undo();
    private static native int  backPressed();

    private static native int GetBackground();
    private static native void SetLayout(String layout);
}
