/*
 * Hosts the game's OpenGL surface: the constructor installs a DemoRenderer and keeps the activity
 * so touches can reach it. Only presses go to native code, as pixel coordinates cut to integers,
 * after the system bars are hidden again. Presses and releases each block the calling thread for
 * 100 ms.
 */
package bravarex.Tripeaks;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class DemoGLSurfaceView extends GLSurfaceView {
    public DemoGLSurfaceView(Context context,Tripeaks mainscreen) {
        super(context);
        mRenderer = new DemoRenderer();
        setRenderer(mRenderer);
        _mainScreen=mainscreen;
    }
    @Override public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            _mainScreen.hideSystemUI();

            nativeTouch((int)ev.getX(),(int)ev.getY());

            try
            {
                Thread.sleep(100);
            }
            catch (Exception e)
            {

            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (Exception e)
            {

            }
        }
        // Returning true for every action keeps this view receiving the rest of each gesture.
        return true;

    }
    DemoRenderer mRenderer;
    private Tripeaks _mainScreen;
    private static native void nativeTouch(int x,int y);
    private static native void nativePause();

}
