/*
 * Walks the user through uninstalling a fixed list of packages before the app continues. onCreate
 * fills mPackageNames and counts which of them are installed. If any are, a dialog waits for
 * confirmation; if none are, the check runs at once. mCheckingUninstall rescans the installed
 * packages and posts mDeleteRunnable, which opens the system uninstall screen for one package. The
 * result comes back through onActivityResult, which either leaves or loops back into the check
 * until none of the listed packages remain.
 */
package com.priririx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import com.priririx.notify.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppDeleteActivity extends Activity
{
    
    final int BUFFER_SIZE = 8 * 1024;
    /**
     * Request codes for startActivityForResult, but onActivityResult branches only on resultCode
     * and never reads requestCode.
     */
    final int APK_DELETE = 1;
    final int APK_INSTALL = 2;
    /**
     * Set when an uninstall screen returns an unrecognized result, so the next check relaunches
     * uninstall even if the installed count is unchanged; that check clears it again.
     */
    boolean mIsDeleteAPK = false;
    private ArrayList<String> mPackageNames = new ArrayList<String>();
    /**
     * Snapshot of installed target packages from the previous check; only its size is compared
     * against a fresh scan.
     */
    private ArrayList<String> mInstallPackageNames = new ArrayList<String>();
    String mUninstallString = "";
    
    /**
     * Steps are posted here so each runs on a later pass of the message queue instead of inside
     * the current lifecycle or dialog callback.
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        addDeletePackageName(mPackageNames);
        ArrayList<String> packageNameDelete = new ArrayList<String>();
        checkInstallPackages(this, mPackageNames, packageNameDelete);
        
        // Only the count is used, so the list is cleared right after.
        int checkCount = packageNameDelete.size();
        
        packageNameDelete.clear();
        String message = "[설치된 앱 : " + Integer.toString(checkCount) + "]\n 정상적인 파일노리 올림자료 앱 실행을 위해서 \n 이전앱 삭제가 진행됩니다.";
        
        if (checkCount > 0)
        {
            AlertBox(message);
        }
        else
        {
            mInstallPackageNames.clear();
            // Nothing is installed, so the check runs without a dialog; it will find zero packages
            // and finish with the +2 result.
            mHandler.post(mCheckingUninstall);
        }
    }
    
    Runnable mSelfDeleteRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Intent intentUnInstall = new Intent(Intent.ACTION_DELETE).setData(Uri.parse("package:com.FilenoriInstall"));
            startActivity(intentUnInstall);
            finish();
        }
    };
    
    Runnable mDeleteRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Uninstalls just the first listed package; any others are handled by later loops
            // through onActivityResult and mCheckingUninstall.
            if (mInstallPackageNames.size() > 0)
            {
                Intent intentUnInstall = new Intent(Intent.ACTION_DELETE).setData(Uri.parse("package:"
                    + mInstallPackageNames.get(0)));
                startActivityForResult(intentUnInstall, APK_DELETE);
            }
        }
    };
    
    Runnable mCheckingUninstall = new Runnable()
    {
        @Override
        public void run()
        {
            ArrayList<String> installedPackageNames = new ArrayList<String>();
            // Rescans every time, because the uninstall happens in another activity and may have
            // been cancelled.
            checkInstallPackages(AppDeleteActivity.this, mPackageNames, installedPackageNames);
            
            if (installedPackageNames.size() == 0)
            {
                // The +2 result tells the caller that no listed package is installed any more.
                setResult(Activity.RESULT_FIRST_USER + 2);
                finish();
            }
            else
            {
                // Example: one package is installed on the first pass, so the stored size 0
                // differs from the scanned size 1, and uninstall launches. If it is still
                // installed after the screen returns, the sizes match, and only mIsDeleteAPK being
                // true triggers the retry.
                if (mInstallPackageNames.size() != installedPackageNames.size() || mIsDeleteAPK)
                {
                    mIsDeleteAPK = false;
                    mInstallPackageNames.clear();
                    mInstallPackageNames.addAll(installedPackageNames);
                    mHandler.post(mDeleteRunnable);
                }
            }
        }
    };
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    public static void addDeletePackageName(ArrayList<String> packageName)
    {
        packageName.add("com.twoteamuploader");
    }
    
    void AlertBox(String msg)
    {
        AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
        TextView textView = new TextView(this);
        textView.setText("설치 가이드");
        textView.setBackgroundColor(Color.DKGRAY);
        textView.setPadding(10, 10, 10, 10); // ( 좌, 상, 우, 하 )
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        
        textView.setTextSize(20);
        aDialog.setCustomTitle(textView);
        aDialog.setMessage(msg);
        aDialog.setPositiveButton("OK", null);
        // The first check is started only after the user confirms this button.
        aDialog.setPositiveButton("확인", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mHandler.post(mCheckingUninstall);
            }
        });
        
        AlertDialog ad = aDialog.show();
        // Centers the message text; this looks up the dialog's standard message view, so it has to
        // run after show() has built the dialog.
        TextView messageView = (TextView)ad.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        ad.show();
    }
    
    // / 패키지 체크
    public static void checkInstallPackages(Context context, ArrayList<String> packageName, ArrayList<String> installedPackageNames)
    {
        // The output list is cleared first, so afterwards it holds only the matches from this
        // scan. A package is kept when Util.isString accepts it against the wanted names.
        List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        installedPackageNames.clear();
        
        for (ApplicationInfo info : appList)
        {
            if (Util.isString(packageName, info.packageName))
            {
                installedPackageNames.add(info.packageName);
            }
        }
    }
    
    void installApp(String file)
    {
        String strPath = "file://" + file;
        Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(strPath),
            "application/vnd.android.package-archive");
        startActivityForResult(i, APK_INSTALL);
    }
    
    @SuppressLint("NewApi")
    public static File getExternalCacheDir(Context context)
    {
        if (hasExternalCacheDir())
        {
            return context.getExternalCacheDir();
        }
        
        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }
    
    public static boolean hasExternalCacheDir()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_FIRST_USER opens MainActivity, and RESULT_FIRST_USER + 1 is passed back to the
        // caller. Any other code, including cancel, marks a retry and runs the check again.
        if (resultCode == Activity.RESULT_FIRST_USER)
        {
            Intent intentInstall = new Intent(this, MainActivity.class);
            startActivity(intentInstall);
            finish();
        }
        else if (resultCode == Activity.RESULT_FIRST_USER + 1)
        {
            setResult(Activity.RESULT_FIRST_USER + 1);
            finish();
        }
        else
        {
            mIsDeleteAPK = true;
            mHandler.post(mCheckingUninstall);
        }
    }
    
}
