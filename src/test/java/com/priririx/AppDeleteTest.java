/*
 * Checks that LogoActivity, finding the OLD_APP package installed, opens AppDeleteActivity. That
 * activity asks with an AlertDialog and then starts ACTION_DELETE for the package, again after
 * each result, for as long as the package manager still lists it. Only after removal does it
 * finish with result 3, which LogoActivity answers by opening DialogLogin.
 */
package com.priririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.priririx.activity.AppDeleteActivity;
import com.priririx.activity.LogoActivity;
import com.priririx.dialog.DialogLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppDeleteTest extends AppTestSupport {

    private static final String OLD_APP = "com.twoteamuploader";

    @Test
    public void theOldUploaderAppIsUninstalledUntilGoneAndThenTheLoginOpens() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = OLD_APP;
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = OLD_APP;
        // Registering the package with the shadow PackageManager is what LogoActivity's check
        // finds.
        shadowOf(app().getPackageManager()).installPackage(old);

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // LogoActivity starts its next screen from its own work, so the test waits until any
        // started activity appears.
        waitUntil(() -> shadowOf(logo).peekNextStartedActivity() != null);
        Intent openDelete = shadowOf(logo).getNextStartedActivity();
        assertEquals(AppDeleteActivity.class.getName(), openDelete.getComponent().getClassName());

        AppDeleteActivity delete = Robolectric.buildActivity(AppDeleteActivity.class, openDelete).setup().get();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message opens with the number of old apps found, here 1.
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().startsWith("[설치된 앱 : 1]"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames();
        Intent uninstall = shadowOf(delete).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + OLD_APP, uninstall.getDataString());

        // Code 0 while the package is still installed must lead to the same delete Intent being
        // started again.
        shadowOf(delete).receiveResult(uninstall, 0, null);
        frames();
        Intent again = shadowOf(delete).getNextStartedActivity();
        assertEquals("package:" + OLD_APP, again.getDataString());

        // Only once the package is gone does the next result finish the screen, with code 3.
        shadowOf(app().getPackageManager()).removePackage(OLD_APP);
        shadowOf(delete).receiveResult(again, 0, null);
        frames();
        assertTrue(delete.isFinishing());
        assertEquals(3, shadowOf(delete).getResultCode());

        // The code is forwarded by hand because the two screens were built separately.
        shadowOf(logo).receiveResult(openDelete, shadowOf(delete).getResultCode(), null);
        assertEquals(DialogLogin.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
    }
}
