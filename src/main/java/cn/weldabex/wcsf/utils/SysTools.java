/*
 * A window helper that lets content lay out into the display cutout on short screen edges.
 */
package cn.weldabex.wcsf.utils;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class SysTools {

    /**
     * 全面屏适配：内容延伸到刘海屏的缺口区域
     */
    public static void adaptAllScreen(Window window) {
        // Below API 28 the window is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }
}
