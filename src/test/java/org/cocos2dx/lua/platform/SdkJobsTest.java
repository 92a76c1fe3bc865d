/*
 * Checks how NativeProxy drives the SDK and what it reports to Lua: init with and without storage
 * permission, the skip switch, login, logout, account switch, role data, payment and the exit
 * paths. Each test reads Lua's events as "event ret param" strings through GameTestBase. initSdk
 * is called first wherever a call needs an initialised SDK.
 */
package org.cocos2dx.lua.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SdkJobsTest extends GameTestBase {
    /**
     * Two results each, one per entry of STORAGE.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    @Test
    public void initWithStoragePermissionsSendsPermissionThenInit() throws Exception {
        grantStorage();
        NativeProxy.init();
        // With storage already granted, init reports the permission event and then init, in that
        // order.
        assertEquals(Arrays.asList("request_permissions_sucess 1 {}", "init 1"), awaitLuaEvents(2));
    }

    @Test
    public void initWithoutPermissionsAsksForThemAndOnlyAGrantIsReported() throws Exception {
        NativeProxy.init();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without the permission, init asks for both storage permissions with request code 0 and
        // reports nothing until the answer comes.
        assertEquals(0, request.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));

        activity.onRequestPermissionsResult(0, STORAGE, DENIED);
        // A denial sends nothing; only a grant sends the permission event.
        assertEquals(Collections.emptyList(), luaEvents());
        activity.onRequestPermissionsResult(0, STORAGE, GRANTED);
        assertEquals(Arrays.asList("request_permissions_sucess 1 {}"), luaEvents());
    }

    @Test
    public void skippingSendsOnlyInitAndAFailedInitSendsZero() throws Exception {
        // test("1") skips the permission step, so init sends only "init 1" and asks for nothing.
        NativeProxy.test("1");
        NativeProxy.init();
        assertEquals(Arrays.asList("init 1"), awaitLuaEvents(1));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A failed init from the SDK's notifier is reported under the same event name with ret 0.
        QuickSDK.getInstance().getInitNotifier().onFailed("-1", "init failed");
        assertEquals(Arrays.asList("init 1", "init 0"), luaEvents());
    }

    @Test
    public void loginBeforeInitOnlyStartsInit() throws Exception {
        NativeProxy.login();
        assertEquals(Arrays.asList("init 1"), awaitLuaEvents(1));
    }

    @Test
    public void loginSendsTheAccountAndLogoutOrCancelSendLogout() throws Exception {
        initSdk();
        NativeProxy.login();
        List<String> events = luaEvents();
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("login 1 "));
        // The param is JSON holding the session token, status "1", the account id and the user
        // name that the SDK's login returned.
        JSONObject param = new JSONObject(events.get(0).substring("login 1 ".length()));
        assertFalse(param.getString("sessionid").isEmpty());
        assertEquals("1", param.getString("status"));
        assertEquals("10001", param.getString("accountid"));
        assertEquals("player", param.getString("customstring"));

        NativeProxy.logout();
        QuickSDK.getInstance().getLoginNotifier().onCancel();
        QuickSDK.getInstance().getLoginNotifier().onFailed("-1", "failed");
        // logout and a cancelled login both report "logout 1", while a failed login reports "login
        // 0".
        assertEquals(Arrays.asList("logout 1", "logout 1", "login 0"), luaEvents().subList(1, 4));
    }

    @Test
    public void aSwitchOfAccountSendsLogoutThenLoginAndConsumesTheNextLogin() throws Exception {
        initSdk();
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("2", "other", "token-2"));
        // A switch reports the old account's logout before the new account's login.
        assertEquals(Arrays.asList("logout 1",
                "login 1 {\"sessionid\":\"token-2\",\"status\":\"1\",\"accountid\":\"2\",\"customstring\":\"other\"}"),
                luaEvents());

        NativeProxy.login();
        // The first login after a switch sends nothing, as the switch has already logged in; the
        // second login sends an event again.
        assertEquals(2, luaEvents().size());
        NativeProxy.login();
        assertEquals(3, luaEvents().size());
    }

    private static void updateInfo(String sceneValue) {
        // The role fields come from arguments 2 to 8, 13 and 15, as the next test maps them; the
        // last argument is the scene value.
        NativeProxy.updateInfo("100", "role-1", "Guild", "3", "Server 1", "25", "s1", "Hero", "9", "1", "z", "Zone",
                "500", "c", "1700000000", sceneValue);
    }

    @Test
    public void updateInfoHandsTheSdkTheRole() {
        updateInfo("0");
        GameRoleInfo role = User.getInstance().getGameRoleInfo();
        assertEquals("s1", role.getServerID());
        assertEquals("Server 1", role.getServerName());
        assertEquals("Hero", role.getGameRoleName());
        assertEquals("role-1", role.getGameRoleID());
        assertEquals("500", role.getGameBalance());
        assertEquals("3", role.getVipLevel());
        assertEquals("25", role.getGameUserLevel());
        assertEquals("Guild", role.getPartyName());
        assertEquals("1700000000", role.getRoleCreateTime());
        // Scene "0" leaves isCreateRole false, while "1" sets it.
        assertFalse(User.getInstance().isCreateRole());

        updateInfo("1");
        assertTrue(User.getInstance().isCreateRole());
    }

    @Test
    public void payHandsTheSdkAnOrderWithACopyOfTheRoleOncePerThreeSeconds() throws Exception {
        initSdk();
        updateInfo("0");
        NativeProxy.pay("order-1", "uid", "6", "60 Gems", "cp-data", "gems_60");
        OrderInfo order = Payment.getInstance().getOrderInfo();
        assertEquals("order-1", order.getCpOrderID());
        // The amount string "6" becomes both amount and price 6, with a count of 1.
        assertEquals(6, order.getAmount());
        assertEquals(6, order.getPrice());
        assertEquals(1, order.getCount());
        assertEquals("60 Gems", order.getGoodsName());
        assertEquals("gems_60", order.getGoodsID());
        assertEquals("cp-data", order.getExtrasParams());
        GameRoleInfo role = Payment.getInstance().getRoleInfo();
        // The order carries a copy of the role rather than the User's own object, holding the
        // values set just before.
        assertNotSame(User.getInstance().getGameRoleInfo(), role);
        assertEquals("25", role.getGameUserLevel());
        assertEquals("s1", role.getServerID());
        assertEquals("unpaid sends Lua nothing", Collections.emptyList(), luaEvents());

        NativeProxy.pay("order-2", "uid", "6", "60 Gems", "cp-data", "gems_60");
        // A second pay within three seconds of the first is dropped, so the earlier order stays
        // the SDK's. GameTestBase zeroes lastClickTime so that the first pay is never dropped.
        assertSame(order, Payment.getInstance().getOrderInfo());
    }

    @Test
    public void payBeforeInitOnlyStartsInit() throws Exception {
        OrderInfo before = Payment.getInstance().getOrderInfo();
        NativeProxy.pay("order-1", "uid", "6", "60 Gems", "cp-data", "gems_60");
        assertEquals(Arrays.asList("init 1"), awaitLuaEvents(1));
        // Before init, pay only starts init and places no order.
        assertSame(before, Payment.getInstance().getOrderInfo());
    }

    @Test
    public void backAsksWithTheGamesDialogAndItsConfirmEndsTheGame() {
        // Back shows the game's own dialog and leaves the activity running; the dialog's positive
        // button then finishes the activity and exits the process.
        NativeProxy.onBackPressed();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        assertExits(new ThrowingRunnable() {
            @Override
            public void run() {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
            }
        });
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitFinalEndsTheGameAtOnce() {
        assertExits(new ThrowingRunnable() {
            @Override
            public void run() {
                // exit_final finishes and exits with no dialog, and idle runs anything it posted
                // to the main looper.
                NativeProxy.exit_final();
                idle();
            }
        });
        assertTrue(activity.isFinishing());
    }
}
