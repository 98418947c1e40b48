/*
 * Passes the GLSurfaceView renderer callbacks, which run on the GL thread, straight to native
 * code. When the surface is created, textures are loaded from the raw-resource descriptors the
 * activity stored in RunOptions. Native state is then initialised and the saved background tile
 * applied, while resizes and frames map one to one onto native calls.
 */
package bravarex.Tripeaks;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if(RunOptions.RawAssetsDescriptor!=null && RunOptions.RawAssetsDescriptor2!=null) {
            nativeLoadTextures(RunOptions.fd, RunOptions.off, RunOptions.len, RunOptions.fd2, RunOptions.off2, RunOptions.len2, RunOptions.fd3, RunOptions.off3, RunOptions.len3, RunOptions.fd4, RunOptions.off4, RunOptions.len4);
        }
        // nativeInit follows texture loading and precedes setBackground, and the whole sequence
        // repeats whenever GLSurfaceView recreates the GL context.
        nativeInit();
        setBackground(RunOptions.backgroundtile);
    }
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        nativeResize(w, h);
    }
    public void onDrawFrame(GL10 gl) {
        nativeRender();
    }
    private static native void nativeInit();
    private static native void nativeResize(int w, int h);
    private static native void nativeRender();
    private static native void nativeDone();
    private static native void nativeLoadTextures(int fd,long startOffset,long len,int fd2,long startOffset2,long len2, int fd3,long startOffset3,long len3, int fd4, long startOffset4, long len4);
    private static native void setBackground(int background);
}
