package com.priririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.priririx.activity.MainActivity;
import com.priririx.activity.UpdateActivity;
import com.priririx.dialog.DialogLogin;

import java.io.File;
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
        assertEquals(MainActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
        assertEquals(2, shadowOf(dialog).getResultCode());
        assertEquals("seller01", app().getLoginIDData());
        assertEquals("pass1234", app().getLoginPWData());
        assertTrue(app().checkLoginState());
    }

    @Test
    public void refusalsShowTheServersMessageOrTheUnreachableToast() throws Exception {
        DialogLogin dialog = typeAndLogin("nobody", "pass1234");
        assertEquals("등록되지 않은 아이디입니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        typeAndLogin("seller01", "wrong");
        assertEquals("비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, app().getLoginPWData());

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
        ServiceStandIn.state.getJSONObject("newestVersion").put("name", "1.0.5");
        DialogLogin dialog = typeAndLogin("seller01", "pass1234");
        assertEquals(UpdateActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void updateDownloadsThePackageAndAsksTheInstaller() throws Exception {
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> update.isFinishing());
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(Environment.getExternalStorageDirectory(), apk.getParentFile().getParentFile());
        assertEquals(new String(Files.readAllBytes(new File("stubs/update-package.txt").toPath())), new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void findLinksOpenThePortalAndBackTwiceCloses() {
        DialogLogin dialog = Robolectric.buildActivity(DialogLogin.class).setup().get();
        dialog.findViewById(R.id.find_id).performClick();
        assertEquals("http://m.portal.example/mobile/search_id.jsp", shadowOf(dialog).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.find_password).performClick();
        assertEquals("http://m.portal.example/mobile/search_pw.jsp", shadowOf(dialog).getNextStartedActivity().getDataString());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(dialog.isFinishing());
        assertEquals(2, shadowOf(dialog).getResultCode());
    }
}
