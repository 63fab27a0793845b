/*
 * Drives DialogLogin and UpdateActivity through Robolectric, with accounts and version data served
 * by ServiceStandIn. The tests cover login success and refusals, the update prompt, the package
 * download and how it fails, and the dialog's links and back key. Tests that stop ServiceStandIn
 * restart it in a finally block, so later tests always find it running.
 */
package com.priririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.priririx.activity.MainActivity;
import com.priririx.activity.UpdateActivity;
import com.priririx.dialog.DialogLogin;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void successStoresTheLoginAndOpensMain() {
        DialogLogin dialog = typeAndLogin("seller01", "pass1234");
        // A successful login opens MainActivity, finishes the dialog with result code 2 and stores
        // the id and password in the application object.
        assertEquals(MainActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
        assertEquals(2, shadowOf(dialog).getResultCode());
        assertEquals("seller01", app().getLoginIDData());
        assertEquals("pass1234", app().getLoginPWData());
        assertTrue(app().checkLoginState());
    }

    @Test
    public void refusalsShowTheServersMessageOrTheUnreachableToast() throws Exception {
        // An unknown id shows the server's message and leaves the dialog open. A wrong password
        // shows its own message and stores no password.
        DialogLogin dialog = typeAndLogin("nobody", "pass1234");
        assertEquals("등록되지 않은 아이디입니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        typeAndLogin("seller01", "wrong");
        assertEquals("비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, app().getLoginPWData());

        // With ServiceStandIn stopped, the login can't connect. It must show the unreachable toast
        // and start no screen.
        ServiceStandIn.stop();
        try {
            dialog = typeAndLogin("seller01", "pass1234");
            assertEquals("서버에 접속이 되지 않습니다.", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(dialog).getNextStartedActivity());
        } finally {
            ServiceStandIn.start();
        }
    }

    @Test
    public void anOutdatedVersionOpensTheUpdate() throws Exception {
        // Once the newest version is 1.0.5, the same valid login opens UpdateActivity instead of
        // MainActivity, and the dialog stays open behind it.
        ServiceStandIn.state.getJSONObject("newestVersion").put("name", "1.0.5");
        DialogLogin dialog = typeAndLogin("seller01", "pass1234");
        assertEquals(UpdateActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isFinishing());
    }

    /** Opens UpdateActivity and confirms its guide, as the user does. */
    private UpdateActivity confirmedUpdate() {
        // Clicking the positive button of the latest dialog confirms the guide. Idling the main
        // looper then runs the work that the click posted.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return update;
    }

    @Test
    public void updateDownloadsThePackageAndAsksTheInstaller() throws Exception {
        UpdateActivity update = confirmedUpdate();
        // The download runs off the main thread, so the test waits for the activity to finish.
        // Only then is the install intent readable.
        waitUntil(() -> update.isFinishing());
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The APK sits one directory below external storage. Its bytes must equal
        // stubs/update-package.txt exactly.
        assertEquals(Environment.getExternalStorageDirectory(), apk.getParentFile().getParentFile());
        assertEquals(new String(Files.readAllBytes(new File("stubs/update-package.txt").toPath())), new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void aBrokenOrRefusedDownloadClosesTheProgressAndInstallsNothing() throws Exception {
        ServiceStandIn.stop();
        try {
            try (ServerSocket dropping = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.1"))) {
                dropping.setSoTimeout(10000);
                Thread server = new Thread(() -> {
                    try (Socket connection = dropping.accept()) {
                        connection.getInputStream().read(new byte[4096]);
                        // The headers promise 4096 bytes but only two are sent. After 200 ms, a
                        // linger time of 0 makes the close reset the connection, so the download
                        // breaks partway through the body.
                        connection.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\nPK".getBytes());
                        connection.getOutputStream().flush();
                        Thread.sleep(200);
                        connection.setSoLinger(true, 0);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                });
                server.start();
                UpdateActivity dropped = confirmedUpdate();
                // Joining first means the connection has already been reset when settle() runs and
                // the progress dialog is checked.
                server.join();
                settle();
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                assertNull(shadowOf(dropped).getNextStartedActivity());
            }
            // The socket is now closed and ServiceStandIn is still stopped, so this download is
            // refused outright. It too must close the progress dialog and start no installer.
            UpdateActivity refused = confirmedUpdate();
            settle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(refused).getNextStartedActivity());
        } finally {
            ServiceStandIn.start();
        }
    }

    @Test
    public void findLinksOpenThePortalAndBackTwiceCloses() {
        DialogLogin dialog = Robolectric.buildActivity(DialogLogin.class).setup().get();
        // Each link opens its portal page as a started activity. getNextStartedActivity consumes
        // each one, so the second check sees the second link.
        dialog.findViewById(R.id.find_id).performClick();
        assertEquals("http://m.portal.example/mobile/search_id.jsp", shadowOf(dialog).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.find_password).performClick();
        assertEquals("http://m.portal.example/mobile/search_pw.jsp", shadowOf(dialog).getNextStartedActivity().getDataString());

        // The first back press only warns and keeps the dialog. The second finishes it with result
        // code 2, the same code a successful login uses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(dialog.isFinishing());
        assertEquals(2, shadowOf(dialog).getResultCode());
    }
}
