/*
 * Checks NativeProxy's device, network, download, embedded page, browser, signature, version,
 * restart and notification calls against Robolectric's shadows of the services they use. Each test
 * starts from GameTestBase's fresh activity. Asynchronous results, such as the download's, are
 * polled by sleeping and running the main looper until they appear or a limit is reached.
 */
package org.cocos2dx.lua.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class DeviceAndAppJobsTest extends GameTestBase {

    /**
     * Passing null leaves no active network, which the last case of the next test relies on.
     */
    private void setActiveNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void networkStateAndTypeComeFromTheActiveNetwork() {
        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NativeProxy.hasNetwork());
        // The type is ConnectivityManager's own constant: 1 for Wi-Fi, 0 for mobile, and -1 when
        // there is no active network at all.
        assertEquals(1, NativeProxy.getCurNetworkType());

        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NativeProxy.hasNetwork());
        assertEquals("a network that is not connected still has its type", 0, NativeProxy.getCurNetworkType());

        setActiveNetwork(null);
        assertFalse(NativeProxy.hasNetwork());
        assertEquals(-1, NativeProxy.getCurNetworkType());
    }

    @Test
    public void usedMemoryIsTheReservedHeapInKilobytes() {
        // totalMemory can change between reads, so the value only has to lie between the before
        // and after figures, both in kilobytes.
        long before = Runtime.getRuntime().totalMemory() / 1024;
        int used = NativeProxy.getUsedMemory();
        long after = Runtime.getRuntime().totalMemory() / 1024;
        assertTrue(used >= Math.min(before, after) && used <= Math.max(before, after));
    }

    @Test
    public void deviceInfoComesFromBuildMemoryAndTheCpuFile() throws Exception {
        ShadowBuild.setModel("Test Phone");
        assertEquals("Test Phone", NativeProxy.getDeviceType());

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4294967296L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        assertEquals("4294967296", NativeProxy.getDeviceMemory());

        File cpuFile = new File(DeviceUtils.CPU_FREQ_FILE);
        // The CPU file is the host's own, so the expected text is read the same way, or is "N/A"
        // where the file cannot be read; getDeviceId is expected to give that same text.
        String expected = cpuFile.canRead() ? new String(Files.readAllBytes(cpuFile.toPath())).trim() : DeviceUtils.UNKNOWN;
        assertEquals(expected, NativeProxy.getDeviceCpu());
        assertEquals(expected, NativeProxy.getDeviceId());
    }

    private static HttpServer serve(final byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/game.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // A positive length sets Content-Length, so the download computes its progress
                // from a known size.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    @Test
    public void downloadSavesTheFileWholeAndHandsItToTheInstaller() throws Exception {
        byte[] body = new byte[100000];
        // 100000 bytes take more than twelve 8192-byte buffers, so the whole copy loop is
        // exercised before the saved file is compared.
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        HttpServer server = serve(body);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            NativeProxy.download(base + "/files/game.apk");
            Intent install = awaitStartedActivity();
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("game.apk", install.getData().getLastPathSegment());
            assertArrayEquals(body, Files.readAllBytes(Paths.get(activity.getExternalFilesDir(null).getPath(), "game.apk")));

            // The server only has the /files/game.apk context, so this path gets a 404 and the
            // download fails.
            NativeProxy.download(base + "/missing.apk");
            // The failure toast comes via the worker thread, so the loop sleeps and runs the main
            // looper for up to 5 s.
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
            assertNull("a failed download starts no installer", awaitStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    private Intent awaitStartedActivity() throws InterruptedException {
        Intent intent = null;
        // Up to 40 rounds of 50 ms, about 2 s, before null is taken to mean that no activity was
        // started.
        for (int i = 0; i < 40 && intent == null; i++) {
            Thread.sleep(50);
            idle();
            intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void anEmbeddedPageSitsAtItsCentreAndCloses() {
        // The assertions below read the arguments as centre x 500, centre y 400, width 200 and
        // height 100. Left padding is 500 - 200/2 = 400 and top padding is 400 - 100/2 = 350.
        // Right padding is the screen width minus 600 and bottom padding is the screen height
        // minus 450, so the page fills that rectangle.
        NativeProxy.openEmbedUrl("https://shop.test/page", 500, 400, 200, 100);
        LinearLayout layout = NativeProxy.embedLayout;
        WebView webView = (WebView) layout.getChildAt(0);
        assertEquals("https://shop.test/page", shadowOf(webView).getLastLoadedUrl());
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        assertEquals(400, layout.getPaddingLeft());
        assertEquals(350, layout.getPaddingTop());
        assertEquals(dm.widthPixels - 600, layout.getPaddingRight());
        assertEquals(dm.heightPixels - 450, layout.getPaddingBottom());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The layout is added straight to the window's decor view, above the engine's content.
        assertEquals(decor, layout.getParent());

        NativeProxy.closeEmbedUrl();
        assertNull(layout.getParent());
        // After a close the next open builds a new layout. An open while a layout is still shown
        // adds a second WebView to the same layout.
        NativeProxy.openEmbedUrl("https://shop.test/other", 500, 400, 200, 100);
        assertNotSame(layout, NativeProxy.embedLayout);
        NativeProxy.openEmbedUrl("https://shop.test/more", 500, 400, 200, 100);
        assertEquals(2, NativeProxy.embedLayout.getChildCount());
    }

    @Test
    public void openURLStartsTheBrowser() {
        NativeProxy.openURL("https://example.test/news");
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.test/news", intent.getDataString());
    }

    @Test
    public void theSignatureIsTheMd5OfEachCertificate() throws Exception {
        // With no signatures in the package the result is the empty string.
        assertEquals("an unsigned package", "", NativeProxy.getPlatformShader());

        PackageManager pm = activity.getPackageManager();
        PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
        info.signatures = new Signature[] {new Signature(new byte[] {(byte) 0xAB, 0x01, 0x7F}),
                new Signature(new byte[] {(byte) 0xFF, (byte) 0x80})};
        shadowOf(pm).installPackage(info);
        // The expected value is one 32-character hex MD5 per signature, joined in order with no
        // separator.
        assertEquals("e5b1b83325560845f896c1c1d2bfb190" + "8a72eb04e26e12be58f5dee1e5280efd",
                NativeProxy.getPlatformShader());
    }

    @Test
    public void appInfoComesFromTheManifestAndTheThirdVersionCallHidesTheSplash() {
        View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The version name and package name come from the test manifest. Only the third call sets
        // the splash to GONE, since GameTestBase resets the call counter to 0.
        assertEquals("1.0.0", NativeProxy.getAppVersion());
        assertEquals("1.0.0", NativeProxy.getAppVersion());
        assertEquals(View.VISIBLE, splash.getVisibility());
        NativeProxy.getAppVersion();
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals("org.cocos2dx.lua", NativeProxy.getPackageName());
    }

    @Test
    public void onlyInstalledPackagesExist() {
        assertTrue(NativeProxy.isPackageNameExist("org.cocos2dx.lua"));
        assertFalse(NativeProxy.isPackageNameExist("org.example.absent"));
    }

    @Test
    public void restartSetsAnAlarmForTheLaunchIntentBeforeTheProcessEnds() {
        // restartGameActivity ends with System.exit, which assertExits turns into an exception, so
        // the alarm it set can still be inspected afterwards.
        assertExits(new ThrowingRunnable() {
            @Override
            public void run() {
                NativeProxy.restartGameActivity();
            }
        });
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        // An RTC alarm on the wall clock that opens AppActivity brings the game back after the
        // process has ended.
        assertEquals(AlarmManager.RTC, alarm.getType());
        Intent launch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("org.cocos2dx.lua.AppActivity", launch.getComponent().getClassName());
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void aLocalNotificationIsPostedWhenItsAlarmGoesOffAndCanBeCancelled() {
        long before = System.currentTimeMillis();
        NativeProxy.registerLocalNotification(60, "Energy is full");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        // 60 is taken as seconds: the trigger lies between the clock before the call plus 60000 ms
        // and the clock after it plus 60000 ms.
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(0, fired.getIntExtra("id", -1));

        // The alarm never really fires here, so the receiver is called directly with the saved
        // intent.
        new AlarmReceiver().onReceive(activity, fired);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Energy is full", shadowOf(notification).getContentText());
        // "Game" is the app's label, which the receiver uses as the title.
        assertEquals("Game", shadowOf(notification).getContentTitle());

        NativeProxy.unregisterAllLocalNotifications();
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertTrue(posted.isEmpty());
        // Cancelling clears every posted notification, and count ends at 1 after this single
        // registration and the cancel.
        assertEquals(1, NativeProxy.count);
    }
}
