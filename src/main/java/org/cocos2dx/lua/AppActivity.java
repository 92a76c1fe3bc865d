/*
 * Starts the game's Android side: onCreate lays a full-screen splash image over the engine's view,
 * stores the activity in NativeProxy and starts the SDK. Every later lifecycle callback, activity
 * result, permission answer and back press is then passed on to NativeProxy.
 * NativeProxy.setActivity has to run before initSdk and before hideSplash, since hideSplash reads
 * the activity back from NativeProxy._activity.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.platform.NativeProxy;

/**
 * The game's activity: shows a splash until the Lua scripts are up, hands itself to NativeProxy
 * and forwards its lifecycle to it.
 */
public class AppActivity extends Cocos2dxActivity {
    private ImageView splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splash = new ImageView(this);
        splash.setImageResource(R.drawable.splash);
        splash.setScaleType(ImageView.ScaleType.FIT_XY);
        // addContentView places the image on top of the view the engine built in super.onCreate,
        // so it covers the screen until hideSplash sets it to GONE.
        addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        NativeProxy.setActivity(this);
        // The SDK listeners must be in place before any SDK init.
        NativeProxy.initSdk();
    }

    /** Lua calls this from its own thread, so the view is changed on the UI thread. */
    public static void hideSplash() {
        // The method is static, so the instance comes from NativeProxy._activity, which onCreate
        // set, and the splash field is read from that instance.
        final AppActivity activity = NativeProxy._activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.splash.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStart() {
        // Each forwarding callback runs the superclass first, so NativeProxy always runs after the
        // engine has handled the same event.
        super.onStart();
        NativeProxy.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NativeProxy.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeProxy.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NativeProxy.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NativeProxy.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NativeProxy.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NativeProxy.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NativeProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NativeProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** NativeProxy asks before exiting, so the activity does not finish here. */
    @Override
    public void onBackPressed() {
        NativeProxy.onBackPressed();
    }
}
