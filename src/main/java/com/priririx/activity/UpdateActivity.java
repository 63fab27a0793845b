/*
 * Downloads an APK from a fixed URL into a folder on external storage and hands it to the package
 * installer. The constructor builds the paths and removes any earlier download. onCreate shows a
 * guide dialog whose confirm button calls updateFile, which shows a progress dialog and starts the
 * download thread. That thread streams the response into mApkFile and updates the dialog per
 * chunk. It then calls loadInstall, which opens the file for installation and finishes the
 * activity.
 */
package com.priririx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateActivity extends Activity {

	/**
	 * Created in updateFile and read by the download thread, so it stays null until the user
	 * confirms the guide dialog.
	 */
	private ProgressDialog		mProgressDialog		= null;
	private String				mBaseUrl			= null;
	private String				mFilename			= null;
	private String				mFoldername			= null;
	private File				mFolder				= null;
	private File				mApkFile			= null;
	private String				mDownURL			= null;

	public UpdateActivity() {

		String foldername = "Filenori_UP";
		String filename = foldername +  ".apk";
		
		mDownURL = "http://m.uploader.example/mobile/module/" + filename;
		
		//SET FILE PATH
		mBaseUrl 	 = Environment.getExternalStorageDirectory().getAbsolutePath();
		mFoldername  = mBaseUrl + "/" + foldername;
		// For example, with foldername Filenori_UP the APK is written to <external
		// storage>/Filenori_UP/Filenori_UP.apk.
		mFilename 	 = mBaseUrl + "/" + foldername + "/" + filename;
		
		mFolder		 = new File(mFoldername);
		
		mApkFile	 = new File(mFilename);
		//DELETE FILE IF EXISTS
		if(mApkFile.exists()) {
			mApkFile.delete();
		}
		if(mFolder.exists()) {
			mFolder.delete();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AlertBox("최신 버전으로 \n업데이트를 진행합니다.");
	}

	public void updateFile() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("다운로드 중입니다..");
		mProgressDialog.setCancelable(false); // disable dismiss by tapping
		// outside of
		// the dialog
		mProgressDialog.show();
		doThreadFileDownload();
	}
	
	void AlertBox(String msg) {
		AlertDialog.Builder adb = new AlertDialog.Builder(UpdateActivity.this);
		TextView myMsg = new TextView (UpdateActivity.this);
	
		myMsg.setText("설치 가이드");
		myMsg.setBackgroundColor(Color.DKGRAY);
		myMsg.setPadding(10, 10, 10, 10);
		myMsg.setGravity(Gravity.CENTER);
		myMsg.setTextColor(Color.WHITE);
		myMsg.setTextSize(20);
		adb.setCustomTitle(myMsg);
		adb.setMessage(msg);
		adb.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				updateFile();
			}
		});
		// adb.show() builds and shows the dialog, and only after that does the built-in message
		// view exist to be centered.
		AlertDialog dialog = adb.show();
		TextView messageText = (TextView) dialog
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		dialog.show();
	}

	public void doThreadFileDownload() {
		// Network and file I/O run on this separate thread; the activity never waits for it.
		Thread thread = new Thread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {

				//CREATE FOLDER IF NOT EXISTS
				if(!mFolder.exists()) {
					mFolder.mkdir();
				}
				
				int bufferSize = 1024;

				byte[] byteBuffer = new byte[bufferSize];

				try {
					URL mURL = new URL(mDownURL);

					HttpURLConnection urlConnection = (HttpURLConnection) mURL.openConnection();

					urlConnection.connect();

					// Any status other than 200 skips both the write and the install, while the
					// finally block still dismisses the dialog.
					if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						long fileSize = urlConnection.getContentLength();

						// The content length becomes the bar maximum so setProgress(totalByte)
						// fills it; for example, a 2048-byte file reaches the maximum after two
						// full 1024-byte reads.
						mProgressDialog.setMax((int) fileSize);
						
						try {
							InputStream inputStream = urlConnection.getInputStream();
							
							FileOutputStream fileOutputStream = new FileOutputStream(mApkFile);

							int readByte = 0;
							int totalByte = 0;

							// read returns -1 at the end of the stream, which ends the loop, and
							// only the bytes actually read are counted and written.
							while ((readByte = inputStream.read(byteBuffer)) >= 0) {
								totalByte += readByte;

								mProgressDialog.setProgress(totalByte);

								setProgressNumberFormat(mProgressDialog, totalByte + "/" + fileSize);

								fileOutputStream.write(byteBuffer, 0, readByte);
							}

							fileOutputStream.close();
							
							inputStream.close();
							
						} catch (Exception e) {
							e.printStackTrace();
							// A broken download is not handed to the installer.
							return;
						}
						
						// The dialog is dismissed before the installer opens; the finally block
						// dismisses it again, including after the early return above.
						mProgressDialog.dismiss();

						loadInstall();
					}

				} catch (MalformedURLException exception) {
					exception.printStackTrace();
				} catch (IOException exception) {
					exception.printStackTrace();
				} finally {
					mProgressDialog.dismiss();
				}
			}

		});

		thread.start();
	}

	@SuppressLint("NewApi")
	private void setProgressNumberFormat(ProgressDialog progressDialog, String textFormat) {
		// setProgressNumberFormat exists only from Honeycomb on, so older devices keep the default
		// progress text.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			progressDialog.setProgressNumberFormat(textFormat);
		}		
	}


	private void loadInstall() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type makes the system package installer handle this view intent.
        intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer run in its own task, since finish() ends this activity right
        // after.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);                      
        finish();
	}
	
}
