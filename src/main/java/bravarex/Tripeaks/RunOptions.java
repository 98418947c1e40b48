/*
 * Process-wide static state shared by the activity and the renderer thread: a run flag set in
 * onPause and onResume, the four raw-resource descriptors, the fd, start offset and length taken
 * from each, and the background tile.
 */
package bravarex.Tripeaks;

import android.content.res.AssetFileDescriptor;

public class RunOptions {
    public static boolean runflag;
    public static AssetFileDescriptor RawAssetsDescriptor;
    public static AssetFileDescriptor RawAssetsDescriptor2;
    public static AssetFileDescriptor RawAssetsDescriptor3;
    public static AssetFileDescriptor RawAssetsDescriptor4;
    public static int fd;
    public static long off;
    public static long len;
    public static int fd2;
    public static long off2;
    public static long len2;
    public static int fd3;
    public static long off3;
    public static long len3;
    public static int fd4;
    public static long off4;
    public static long len4;
    public static int backgroundtile;
}
