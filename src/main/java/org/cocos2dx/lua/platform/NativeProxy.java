/*
 * Bridges Lua game script to Android services and a third-party SDK (account login, payment, exit,
 * lifecycle), with every entry point a static method sharing one activity reference and a set of
 * static flags. Lua calls these methods directly, and answers come back asynchronously through
 * defaultCallback, which posts a JSON object with keys event, ret and param to the single Lua
 * function held in _luaFunctionId. setActivity must run first, since most methods dereference
 * _activity without a check. The SDK flow depends on order: initSdk registers the notifiers, then
 * init, login or pay start the SDK init at most once while isinitIng is set. Init success sets
 * isinit and emits "init", after which login and pay do real work. The remaining methods cover
 * network state, memory and device info, embedded web pages, local alarms, signature hashes,
 * restarts and forwarding of activity lifecycle calls to the SDK.
 */
package org.cocos2dx.lua.platform;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

/**
 * All state is static, so every caller shares one activity, one Lua callback and one set of SDK
 * flags.
 */
public class NativeProxy {
    /**
     * Product_Code and Product_Key are passed to the SDK init from init, login and pay.
     */
    private static String Product_Code = "YOUR_PRODUCT_CODE";
    private static String Product_Key = "YOUR_PRODUCT_KEY";
    /**
     * Set true on login or account-switch success and false on login cancel or logout.
     */
    private static Boolean isLogin = false;
    
    /**
     * Bridge id of the Lua function that receives every event; 0 means none is registered.
     */
    private static int _luaFunctionId;

    /**
     * isinit is set only by the init success notifier and is never cleared here.
     */
    private static boolean isinit = false;
    /**
     * True while an SDK init request is outstanding, and cleared by the init notifier on success
     * or failure, so init, login and pay start at most one init at a time.
     */
    private static boolean isinitIng = false;
    /**
     * Set by test("1"); while true, init skips the storage-permission check and requestPermission
     * does nothing.
     */
    private static boolean IsSkip = false;
    public static AppActivity _activity;
    /**
     * Counts getAppVersion calls; the splash is hidden on the third.
     */
    private static int s_getAppVersionCount = 0;
    /**
     * If a dialog is showing when init fails or login succeeds, it is dismissed and the field
     * cleared.
     */
    private static AlertDialog dialog;
    /**
     * Built by updateInfo, and read by pay for the role fields of each order, so updateInfo must
     * run before a payment after init.
     */
    private static GameRoleInfo roleInfo;
    /**
     * Request-code counter for local-notification alarms, shared by registerLocalNotification and
     * unregisterAllLocalNotifications.
     */
    public static int count;
    /**
     * Container for the WebViews from openEmbedUrl; null when nothing is shown.
     */
    public static LinearLayout embedLayout;
    /**
     * Set when the SDK reports an account switch, so that the next login() call consumes the flag
     * instead of opening the login UI again.
     */
    private static boolean isSwitchAccount;

    /**
     * Must be called before any other method here; it also forwards onCreate to the SDK with the
     * same activity.
     */
    public static void setActivity(AppActivity activity) {
        _activity = activity;
        Sdk.getInstance().onCreate(_activity);
    }

    // lua engine
    public static void registerScriptHandler(int listener) {
        Log.v("cocos2d-x", "jv-NativeProxy:  registerScriptHandler");
        // Retaining the new id before releasing the old one keeps the function alive when the same
        // id is registered again: registering 5 twice retains 5 a second time and then releases
        // the first hold, leaving it held once.
        int replacedFunctionId = _luaFunctionId;
        _luaFunctionId = listener;
        // Only a nonzero id is retained. Each retained id is released once, by
        // unregisterScriptHandler or when the next registration replaces it.
        if (_luaFunctionId != 0) {
            Cocos2dxLuaJavaBridge.retainLuaFunction(_luaFunctionId);
        }
        if (replacedFunctionId != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(replacedFunctionId);
        }
    }

    public static void registerScriptHandler() {
        Log.v("cocos2d-x", "jv-NativeProxy:  registerScriptHandler222");
    }

    /**
     * Returns 0 when no handler is registered.
     */
    public static int getScriptHandler() {
        return _luaFunctionId;
    }

    /**
     * Releases the retained id once and resets to 0, so a second call does nothing.
     */
    public static void unregisterScriptHandler() {
        Log.v("cocos2d-x", "jv-NativeProxy:  unregisterScriptHandler");
        if (_luaFunctionId != 0)
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_luaFunctionId);
        _luaFunctionId = 0;
    }

    // ////// callback lua script
    public static void defaultCallback(final String event, final int ret, final String param) {
        // With no activity the event is dropped without being queued.
        if (_activity == null)
            return;

        // Callers include the UI thread and Timer threads, so the Lua call is moved to the GL
        // thread, where the Lua engine runs.
        _activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.v("cocos2d-x", "callback running..");

                try {
                    // For example, defaultCallback("init", 1, "") sends an object with event
                    // "init", ret 1 and param "". param stays a string even when it holds JSON, so
                    // Lua has to decode it a second time.
                    JSONObject json = new JSONObject();
                    json.put("event", event);
                    json.put("ret", ret);
                    json.put("param", param);
                    // param may carry the session token, so it is not logged
                    Log.v("cocos2d-x", "event:" + event + "; ret:" + ret);

                    // The handler id is read when the runnable runs, not when it was posted, so a
                    // handler registered or removed in between is the one used.
                    if (_luaFunctionId != 0) {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaFunctionId, json.toString());
                    } else {
                        Log.v("cocos2d-x", "no lua callback found");
                    }

                } catch (Exception e) {
                    // Any exception from JSON building or the bridge is printed, and that event is
                    // lost.
                    e.printStackTrace();
                }
            }
        });

    }

    // 网络
    public static boolean hasNetwork() {
        // Returns false when no activity is set or no network is active.
        boolean netStatus = false;
        if (_activity == null)
            return netStatus;
        ConnectivityManager connectivityManager = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            netStatus = networkInfo.isConnected();
        }

        return netStatus;
    }

    public static int getCurNetworkType() {

        // Requires setActivity first; unlike hasNetwork there is no null check on _activity.
        ConnectivityManager connectivityManager = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            // no active network
            return -1;
        }
        // The value is a ConnectivityManager type constant, such as TYPE_MOBILE (0) or TYPE_WIFI
        // (1).
        int networkType = activeNetworkInfo.getType();
        Log.i("status", "statuswifi = " + networkType);

        return networkType;
    }

    /*
     * 内存 totalMemory：目前占用内存，单位为字节，返回 KB
     */
    public static int getUsedMemory() {
        int usedMemory = 0;
        long totalMemory = Runtime.getRuntime().totalMemory();
        Log.v("cocos2d-x", "totalMemory:" + totalMemory);
        // Runtime.totalMemory is the heap the VM currently has reserved; for example, 8388608
        // bytes becomes 8192.
        usedMemory = (int) (totalMemory / 1024);
        return usedMemory;
    }

    public static void download(final String url) {
        if (_activity == null) {
            return;
        }
        // Downloader shows a dialog, so it is built on the UI thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Downloader(_activity, url).showDownloadDialog();
            }
        });

    }

    /**
     * Coordinates and sizes are in screen pixels, with the page centered on (centerX, centerY).
     */
    public static void openEmbedUrl(final String url, final int centerX, final int centerY, final int width,
            final int height) {
        Log.v("cocos2d-x", "jv-NativeProxy:  openEmbedUrl:");

        if (_activity == null) {
            return;
        }
        _activity.runOnUiThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                // An existing layout is reused, and the new WebView is added next to any already
                // in it. The layout is attached to the decor only once.
                if (embedLayout == null) {
                    embedLayout = new LinearLayout(_activity);
                }

                // Screen size is needed to work out the right and bottom padding.
                DisplayMetrics dm = new DisplayMetrics();
                _activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // 窗口的宽度

                final WebView webview = new WebView(_activity);
                WebSettings ws = webview.getSettings();
                ws.setJavaScriptEnabled(true);

                // Links open inside the same WebView instead of handing off to another app.
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });

                // 商店页面尺寸
                webview.setLayoutParams(new LinearLayout.LayoutParams(width, height));

                embedLayout.addView(webview);

                // 内嵌商店页在显示屏中的位置
                int leftOffset = centerX - width / 2;
                int rightOffset = dm.widthPixels - centerX - width / 2;
                int topOffset = centerY - height / 2;
                int bottomOffset = dm.heightPixels - centerY - height / 2;

                embedLayout.setPadding(leftOffset, topOffset, rightOffset, bottomOffset);

                webview.loadUrl(url);
                // A view that already has a parent cannot be added again (addView throws
                // IllegalStateException), so the layout is attached only on the first call after a
                // close.
                if (embedLayout.getParent() == null) {
                    ((ViewGroup) _activity.getWindow().getDecorView()).addView(embedLayout);
                }

            }
        });

    }

    /**
     * Removes the whole layout with every WebView in it.
     */
    public static void closeEmbedUrl() {
        if (null == _activity) {
            return;
        }
        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (embedLayout != null) {
                    ViewGroup decor = (ViewGroup) _activity.getWindow().getDecorView();

                    decor.removeView(embedLayout);
                    // Clearing the field makes the next openEmbedUrl build a new layout.
                    embedLayout = null;
                }
            }
        });

    }

    // 获取设备类型
    public static String getDeviceType() {
        Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceType:");
        return DeviceUtils.getDeviceType();
    }

    // 获取设备内存
    public static String getDeviceMemory() {
        Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceMemory:");

        // Passes _activity, so it depends on setActivity having run.
        return DeviceUtils.getTotalMemory(_activity);
    }

    // 获取设备CPU频率
    public static String getDeviceCpu() {
        Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceCpu:");

        return DeviceUtils.getCurCpuFreq();
    }

    // 返回的是设备CPU频率
    public static String getDeviceId() {
        Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceId:");

        return DeviceUtils.getCurCpuFreq();
    }

    /**
     * Finishes and kills the process immediately, with no confirmation dialog and no SDK exit.
     */
    public static void onExitGameDirect() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _activity.finish();
                System.exit(0);
            }

        });
    }

    /**
     * Goes through onBackPressed so the player confirms before leaving.
     */
    public static void onExitGame() {
        onBackPressed();

        Log.d("cocos2d-x", "NativeProxy onExitGame");

    }

    /**
     * Returns the MD5 as 32 lowercase hex characters, or "" if the digest cannot be computed.
     */
    private final static String getMessageDigest(byte[] message) {
        char hexDigits[] = {'0','1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message);
            byte[] tmp = md.digest();
            char[] str = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte b = tmp[i];
                // The byte is sign-extended to int before the shift, so masking with 0xf is
                // needed: for b = 0xA3, b >>> 4 gives 0x0FFFFFFA and & 0xf leaves 0xA, giving 'a'
                // then '3'.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }

            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null for a null or empty name, for an unknown package, or when no package info comes
     * back.
     */
    private static final Signature[] getRawSignature(Context context, String pkgName) {
        if (pkgName == null || pkgName.length() == 0) {
            return null;
        }
        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (packageInfo == null) {
            return null;
        }
        return packageInfo.signatures;
    }

    // 获取签名的MD5
    public static String getPlatformShader() {
        String packageName = _activity.getPackageName();
        Signature[] signs = getRawSignature(_activity, packageName);
        String signatureMd5 = "";
        if (signs == null || signs.length == 0) { // not signed
            return signatureMd5;
        }
        for (Signature signature : signs) {
            signatureMd5 += getMessageDigest(signature.toByteArray());
        }

        return signatureMd5;
    }

    /**
     * Schedules a relaunch 100 ms ahead and then kills the process; the AlarmManager fires the
     * launch intent after the process is gone.
     */
    public static void restartGameActivity() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = _activity.getPackageManager();
                if (pm == null) {
                    return;
                }
                Intent intent = pm.getLaunchIntentForPackage(_activity.getPackageName());
                if (intent == null) {
                    return;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_CANCEL_CURRENT replaces any pending restart that has the same fixed request
                // code.
                PendingIntent restartIntent = PendingIntent.getActivity(_activity, 22334411, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
                System.exit(0);
            }
        });
    }

    /**
     * Fires AlarmReceiver after the given number of seconds, with the message and id as extras.
     */
    public static void registerLocalNotification(int seconds, String msg) {
        AlarmManager alarmManager = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(_activity, AlarmReceiver.class);
        i.putExtra("msg", msg);
        i.putExtra("id", count);
        // The id extra is count before the increment and the request code is count after it: with
        // count 0, id is 0 and the request code is 1. Distinct request codes keep earlier alarms
        // from being replaced.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_activity, ++count, i, 0);
        // seconds * 1000 is int arithmetic, so seconds must stay at or below 2147483 to avoid
        // wrapping.
        alarmManager.set(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis() + seconds * 1000, pendingIntent);
    }

    public static void unregisterAllLocalNotifications() {
        // Cancels the alarms set by registerLocalNotification (request codes 1 to count) and the
        // notifications already posted.
        AlarmManager alarmManager = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
        for (int requestCode = 1; requestCode <= count; requestCode++) {
            // Intent matching ignores extras, so a bare intent for AlarmReceiver finds each
            // registered alarm by request code; FLAG_NO_CREATE returns null when none exists.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(_activity, requestCode,
                    new Intent(_activity, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
        // After this reset, the next registration carries id 1 and request code 2.
        count = 1;
        NotificationManager notificationManager = (NotificationManager) _activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * True only when the package manager returns info for the name; an unknown package gives
     * false.
     */
    public static boolean isPackageNameExist(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = _activity.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starts an ACTION_VIEW intent, so the system picks the app that handles the URI.
     */
    public static void openURL(final String uri) {
        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                _activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            }

        });

    }

    public static String getAppVersion() {
        // The check comes before the increment, so calls one and two leave the splash, call three
        // hides it, and later calls do nothing.
        if (2 == s_getAppVersionCount) {
            AppActivity.hideSplash();
        }
        s_getAppVersionCount++;

        PackageInfo packageInfo = null;
        try {
            packageInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns "" when package info cannot be read.
        String version = "";
        if (packageInfo != null) {
            version = packageInfo.versionName;
        }

        Log.v("cocos2d-x", "jv-NativeProxy:  getAppVersion:" + version);
        return version;
    }

    public static String getPackageName() {
        String pkgName = _activity.getPackageName();

        Log.v("cocos2d-x", "jv-NativeProxy:  getPackageName:" + pkgName);
        return pkgName;
    }

    /**
     * Request code 0 matches the case handled in onRequestPermissionsResult.
     */
    public static void requestPermission() {
        Log.v("cocos2d-x", "jv-NativeProxy:  NativeProxy.IsSkip:" + NativeProxy.IsSkip);
        if (NativeProxy.IsSkip) return;

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        ActivityCompat.requestPermissions(_activity, permissions, 0);
    }

    /**
     * Only registers the SDK notifiers and starts nothing. It should run before any SDK init, or
     * the results of that init have no listener.
     */
    public static void initSdk() {
        System.out.println("initSdk ----> ");
        Log.v("cocos2d-x", "jv-NativeProxy:  initSdk()");

        QuickSDK.getInstance()
                .setInitNotifier(new InitNotifier() {

                    @Override
                    public void onSuccess() {
                        Log.v("cocos2d-x", "jv-NativeProxy:  initSdk(),初始化成功");
                        System.out.println("初始化成功");
                        
                        
                        // isinit is set before the delayed event, so a login or pay call that
                        // arrives during the delay already does real work.
                        isinit = true;
                        isinitIng = false;
                        // The "init" event is sent one second later from a Timer thread;
                        // defaultCallback moves it to the GL thread.
                        new Timer().schedule(new TimerTask(){

                            @Override
                            public void run() {
                                defaultCallback("init", 1, "");

                            }

                        }, 1000);
                    }
                    
                    @Override
                    public void onFailed(String code, String msg) {
                        Log.v("cocos2d-x", "jv-NativeProxy:  initSdk(),初始化 failed");
                        
                        // Clearing the flag lets the next init, login or pay try the SDK init
                        // again.
                        isinitIng = false;
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }

                        defaultCallback("init", 0, "");
                        System.out.println("初始化失败");
                    }
                })
                .setLoginNotifier(new LoginNotifier() {

                    @Override
                    public void onSuccess(UserInfo info) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        if (info != null) {
                            isLogin = true;  
                            
                            // Values go through JSONObject.quote, so quotes or backslashes in a
                            // token or name are escaped and param stays valid JSON, for example
                            // {"sessionid":"abc","status":"1",...}.
                            defaultCallback("login", 1, "{\"sessionid\":"+JSONObject.quote(info.getToken())+",\"status\":\"1\",\"accountid\":"+JSONObject.quote(info.getUID())+",\"customstring\":"+JSONObject.quote(info.getUserName())+"}");  
                        }
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                    	defaultCallback("login", 0, "");
                    }

                    @Override
                    public void onCancel() {
                    	// A cancelled login is sent to Lua as a "logout" event with ret 1, not as
                    	// a login failure.
                    	defaultCallback("logout", 1, "");  
                    	isLogin = false;
                    }

                })
                .setLogoutNotifier(new LogoutNotifier() {

                    @Override
                    public void onSuccess() {

                    	defaultCallback("logout", 1, "");
                    }

                    @Override
                    public void onFailed(String code, String msg) {

                    }
                })

                .setSwitchAccountNotifier(new SwitchAccountNotifier() {

                    @Override
                    public void onSuccess(UserInfo info) {
                        if (info != null) {

                        	// The switch has already logged in, so the next login() call only
                        	// clears this flag.
                        	isSwitchAccount = true;

                        	// Lua gets a logout followed by a login with the new account's
                        	// session.
                        	defaultCallback("logout", 1, "");
                        	isLogin = true;
                        	defaultCallback("login", 1, "{\"sessionid\":"+JSONObject.quote(info.getToken())+",\"status\":\"1\",\"accountid\":"+JSONObject.quote(info.getUID())+",\"customstring\":"+JSONObject.quote(info.getUserName())+"}");
                        }
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                    }

                    @Override
                    public void onCancel() {// 切换账号流程中用户关闭登录界面时回调该接口；
                    }
                })
                .setPayNotifier(new PayNotifier() {

                    @Override
                    public void onSuccess(String sdkOrderID, String cpOrderID, String ext) {
                    	
	                    // Payment results are only logged; no event is sent to Lua.
	                    Log.v("QuickSDK", "jv-NativeProxy:  PayNotifier - onSuccess. sdkOrderID:" + sdkOrderID + "; cpOrderID:" + cpOrderID);
                        _activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                            }

                        });

                    }

                    @Override
                    public void onFailed(String cpOrderID, String msg, String ext) {
	                    Log.v("QuickSDK", "jv-NativeProxy:  PayNotifier - onFailed. cpOrderID:" + cpOrderID + "; message:" + msg);
                    }

                    @Override
                    public void onCancel(String cpOrderID) {
	                    Log.v("QuickSDK", "jv-NativeProxy:  PayNotifier - onCancel. cpOrderID:" + cpOrderID);
                    }

                })
                .setExitNotifier(new ExitNotifier() {

                    // Reached when the player confirms the SDK exit; it finishes the activity and
                    // kills the process.
                    @Override
                    public void onSuccess() {
                    	// 退出游戏

                    	_activity.finish();
                        System.exit(0);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                    }

                });
    }
    
    /**
     * Order of steps: unless IsSkip is set, missing storage permission leads to a request and an
     * early stop, and the grant arrives later through onRequestPermissionsResult. With permission,
     * "request_permissions_sucess" goes out (not when skipping), then either a repeated "init"
     * event after a second when already initialized, or a single SDK init.
     */
    public static void init() {
       System.out.println("initSdk ----> skip:");
       Log.v("cocos2d-x", "jv-NativeProxy:  init();    skip:");

       try {
            
            if((!IsSkip) && ((ContextCompat.checkSelfPermission(_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
                    || (ContextCompat.checkSelfPermission(_activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))) {
                    requestPermission();
            } else {

                if(!IsSkip) defaultCallback("request_permissions_sucess", 1, "{}");

                if(isinit) {
                    // A repeat call after success still gets an "init" event, without running SDK
                    // init again.
                    new Timer().schedule(new TimerTask(){
    
                            @Override
                            public void run() {
                                defaultCallback("init", 1, "");
    
                            }
    
                        }, 1000);
                } else {

                    // Returns while an init is outstanding, so a second call gets no event of its
                    // own and waits for the first init's result.
                    if(isinitIng) return;
                    isinitIng = true;
                    _activity.runOnUiThread(new Runnable() {
    
                            @Override
                            public void run() {
                                // 初始化Sdk(*必接)
                                Sdk.getInstance().init(_activity, Product_Code, Product_Key);
                            }
                        });
                }
            }
            
        } catch (Exception e) {
            // Any exception above, such as one from a null activity in the permission check, is
            // reported as "request_permissions" with ret 1.
            defaultCallback("request_permissions", 1, "{}");
        }
        
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });

        System.out.println("================init");
    }

    /**
     * "1" turns IsSkip on and any other value turns it off; a null argument throws.
     */
    public static void test(String _skip) {
        System.out.println("================test，skip：" + _skip);
        
        IsSkip = _skip.equals("1");
    }

    public static void login() {
        // Before init succeeds, this call starts init (unless one is pending) instead of logging
        // in. A later call after the "init" event does the login.
        if (isinit) {
            // With the flag clear the SDK login UI opens; the result comes back through the
            // LoginNotifier.
            if (!isSwitchAccount) {
                _activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        User.getInstance().login(_activity);
                    }
                });
            } else {
                // Consuming the flag makes only the first login() after an account switch a no-op.
                isSwitchAccount = false;
            }
        } else {
            if (isinitIng) return;
            isinitIng = true;
            _activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 初始化Sdk(*必接)
                    Sdk.getInstance().init(_activity, Product_Code, Product_Key);
                }
            });
        }
    }

    /**
     * Clears isLogin at once; Lua hears "logout" only when the SDK's LogoutNotifier reports
     * success.
     */
    public static void logout() {
        System.out.println("================logout");
        
        isLogin = false;
        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                User.getInstance().logout(_activity);
            }
        });
    }

    // 用户中心使用，显示在Quick窗口的游戏关键信息
    // ingot 元宝
    // playerId 角色ID
    // partyName 帮派
    // vipLevel VIP等级
    // serverName 服务器名称
    // playerLevel 角色等级
    // serverId 服务器id
    // roleName 角色名称
    // power 战力（未使用）
    // gender 性别
    // zoneId、zoneName 大区（未使用）
    // balance 余额
    // career 职业（未使用）
    // createTime 创建时间
    // sceneValue 为"1"时传 true 给 setGameRoleInfo

    public static void updateInfo(String ingot, String playerId, String partyName, String vipLevel, String serverName,
        String playerLevel, String serverId, String roleName, String power, String gender, String zoneId,
        String zoneName, String balance, String career, String createTime, String sceneValue) {
    	
	    Log.v("QuickSDK", "jv-NativeProxy [updateInfo], ingot: +" + ingot);    	
	    Log.v("QuickSDK", "jv-NativeProxy [updateInfo], serverId: +" + serverId);    	
	    Log.v("QuickSDK", "jv-NativeProxy [updateInfo], serverName: +" + serverName);    	
	    Log.v("QuickSDK", "jv-NativeProxy [updateInfo], playerId: +" + playerId);    	
	    Log.v("QuickSDK", "jv-NativeProxy [updateInfo], playerLevel: +" + playerLevel);    	
	    Log.v("QuickSDK", "jv-NativeProxy [updateInfo], sceneValue: +" + sceneValue);    	

    	// A new object is built on each call and replaces the previous one, which pay then reads.
    	// Several fields get fixed values here instead of the arguments.
    	roleInfo = new GameRoleInfo();
        roleInfo.setServerID(serverId);
        roleInfo.setServerName(serverName); // 必填，
        roleInfo.setGameRoleName(roleName);// 必

        roleInfo.setGameRoleID(playerId);// 必
        roleInfo.setGameBalance(balance);// 必

        roleInfo.setVipLevel(vipLevel);// 必
        roleInfo.setGameUserLevel(playerLevel);// 必
        roleInfo.setPartyName(partyName);// 必
        roleInfo.setRoleCreateTime(createTime); // 创建角色的时间. 必填，
		roleInfo.setPartyId("1000");// 非必填，帮派的ID
		roleInfo.setGameRoleGender(gender); // 非必填，游戏角色的性别
		roleInfo.setGameRolePower("1");// 非必填，角色战力
		roleInfo.setPartyRoleId(playerId);// 非必填，党派角色id
		roleInfo.setPartyRoleName("帮主");// 非必填
		roleInfo.setProfessionId("38");// 非必填
		roleInfo.setProfession("超神");// 非必填
        roleInfo.setFriendlist("无");// 非必填，游戏好友关系列表
        
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // true is passed only when sceneValue is exactly "1".
                User.getInstance().setGameRoleInfo(_activity, roleInfo, sceneValue.equals("1"));
            }

        });
        System.out.println("================updateInfo" + roleInfo);
    }

    /**
     * Time of the last accepted pay call; 0 lets the first call through.
     */
    protected static long lastClickTime = 0;

    /**
     * Accepts a call only if more than 3000 ms have passed since the last accepted one. For
     * example, accepted at t, rejected at t+2000, accepted at t+3001. Rejected calls do not move
     * the window.
     */
    protected static boolean isValidHits() {
        long current = System.currentTimeMillis();

        // 检查点击间隔 单位：毫秒
        int delayTimeGap = 3 * 1000;
        if ((current - lastClickTime) > delayTimeGap)// 多次点击
        {
            lastClickTime = current;
            return true;
        }

        return false;

    }

    /*
     * orderID : CP 订单号 uid : 未使用 price : 价格 productName : 产品名称 cpStr : 透传参数 productID : 产品唯一标识
     */
    public static void pay(String orderID, String uid, String price, String productName, String cpStr, String productID) throws RemoteException {
	    // price must parse as an int, or NumberFormatException reaches the caller; it is used as
	    // both amount and unit price with a count of 1.
	    Log.v("QuickSDK", "jv-NativeProxy [pay], orderID: +" + orderID + ";price:" + price + "; productId:" + productID);
        
        // The throttle runs before the init check, so a call that only starts init still uses up
        // the three-second window.
        if (!isValidHits()) return;
        
	    Log.v("QuickSDK", "jv-NativeProxy [pay], isinit: +" + isinit);
        if (isinit) {  //初始化成功了才支付
		    // Requires updateInfo to have run, since roleInfo is dereferenced here.
		    Log.v("QuickSDK", "jv-NativeProxy [pay], roleInfo.getServerID(): +" + roleInfo.getServerID());
            // Copies only these role fields, taken when pay is called, so a later updateInfo does
            // not change an order already in progress.
            final GameRoleInfo p_roleInfo = new GameRoleInfo();
            p_roleInfo.setServerID(roleInfo.getServerID());
            p_roleInfo.setServerName(roleInfo.getServerName());
            p_roleInfo.setGameRoleName(roleInfo.getGameRoleName());
            p_roleInfo.setGameRoleID(roleInfo.getGameRoleID());
            p_roleInfo.setRoleCreateTime(roleInfo.getRoleCreateTime()); // 角色创建时间

            p_roleInfo.setGameUserLevel(roleInfo.getGameUserLevel());// 必填，
            p_roleInfo.setVipLevel(roleInfo.getVipLevel());// 必填，
            p_roleInfo.setGameBalance(roleInfo.getGameBalance());// 必填，
            p_roleInfo.setPartyName(roleInfo.getPartyName());// 工会、帮派


            final OrderInfo orderInfo = new OrderInfo();
            orderInfo.setCpOrderID(orderID);
            orderInfo.setGoodsName(productName);
            orderInfo.setCount(1); // 购买数量
            orderInfo.setAmount(Integer.parseInt(price));
            orderInfo.setGoodsID(productID);
            orderInfo.setGoodsDesc(productName);
            orderInfo.setPrice(Integer.parseInt(price)); // 必填，
            orderInfo.setExtrasParams(cpStr);
            // The SDK payment screen is opened on the UI thread; its result goes only to the
            // PayNotifier logs.
            _activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
	            Payment.getInstance().pay(_activity, orderInfo, p_roleInfo);
                }

            });
        } else {
             // Before init succeeds, pay only starts init (unless one is pending), and the purchase
             // is not retried.
             if (isinitIng) return;
             isinitIng = true;
             _activity.runOnUiThread(new Runnable() {
                
                @Override
                 public void run() {
                    Sdk.getInstance().init(_activity, Product_Code, Product_Key);
                }
            });    
        }
    }

    /**
     * Same path as onExitGame: the player confirms through a dialog.
     */
    public static void exit() {
        onBackPressed();
    }

    /**
     * Posts to the main looper and then finishes the activity and kills the process, with no
     * dialog.
     */
    public static void exit_final() {
        System.out.println("================exit_final");
       
        // 杀掉进程;
        
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
	            _activity.finish();
                System.exit(0);
            }
        });
        
    }

    /**
     * Only request code 0 is handled, and only the first result, the write permission, is checked;
     * a denial sends no event.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    defaultCallback("request_permissions_sucess", 1, "{}");
                break;
            default:
                break;
        }
    }

    /**
     * The lifecycle methods below forward each activity callback to the SDK and need _activity
     * set; only onDestroy checks it for null.
     */
    public static void onStart() {
        Sdk.getInstance().onStart(_activity);
    }

    public static void onRestart() {
        Sdk.getInstance().onRestart(_activity);
    }

    public static void onResume() {
        Sdk.getInstance().onResume(_activity);
    }

    public static void onPause() {
        Sdk.getInstance().onPause(_activity);
    }

    public static void onStop() {
        Sdk.getInstance().onStop(_activity);
    }

    public static void onDestroy() {

        if (_activity != null) {
            Sdk.getInstance().onDestroy(_activity);
        }
    }

    public static void onNewIntent(Intent intent) {
        Sdk.getInstance().onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Sdk.getInstance().onActivityResult(_activity, requestCode, resultCode, data);
    }

    /*
     * 退出游戏(*)
     */
    public static void onBackPressed() {
        if (_activity == null) {
            return;
        }

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (QuickSDK.getInstance().isShowExitDialog()) {
                    // SDK退出框
                    Sdk.getInstance().exit(_activity);
                } else {
                    // 游戏自己退出框
                    AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                    // Cancel has no listener, so it only closes the dialog.
                    builder.setTitle("退出").setMessage("是否退出游戏?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Sdk.getInstance().exit(_activity);
                            }
                        }).setNegativeButton("取消", null).show();

                }
            }
        });

    }
    public static void bindUser()
  {
  }
}
