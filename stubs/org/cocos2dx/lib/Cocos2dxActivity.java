/*
 * Stand-in for the cocos2d-x engine's activity: only what this project calls. There is no GL
 * thread here, so work for it runs on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    /**
     * Here the runnable runs on the UI thread, unlike cocos2d-x, which queues it on its GL view's
     * render thread.
     */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
