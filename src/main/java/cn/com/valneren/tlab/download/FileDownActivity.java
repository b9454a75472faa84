/*
 * Downloads an APK from the URL in the launching intent to a fixed file on external storage, shows
 * the progress, and then opens the platform package installer on that file. onCreate starts a
 * worker thread that runs downFile. That thread only posts messages to MyHandler: length known,
 * chunk read, finished or failed. MyHandler then updates the progress bar and title on the thread
 * that created it. Both sides share mDownStatus: onDestroy sets it to FILEDOWN_CANCEL, which stops
 * the read loop after its current chunk and makes the handler ignore any later progress, finish
 * and fail messages.
 */
package cn.com.valneren.tlab.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.utils.UtilExtraConst;
import cn.com.valneren.tlab.utils.UtilLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

// *****************************************************************
// Downloads the APK file and starts its installation
// *****************************************************************
public class FileDownActivity extends Activity {
	
	// Down Status
	private static final int FILEDOWN_NOSTART = 0;
	private static final int FILEDOWN_ING = 1;
	private static final int FILEDOWN_FINISH = 2;
	private static final int FILEDOWN_CANCEL = 3;
	private static final int FILEDOWN_FAIL = 4;

	// API data
	private String mAPKURL;
	private String mAPKDir;
	private String mAPKPath;

	// Download status
	private volatile int mDownStatus;

	// Thread
	private Thread mThread;
	/**
	 * Running count of bytes written, updated by the download thread and read by the handler for
	 * the progress bar and title.
	 */
	private int mDownedFileLength = 0;
	/**
	 * Length reported by the server; -1 when the response gives none.
	 */
	private int mFileLength;

	// Network
	private URLConnection mConnection;
	private InputStream mInputStream;
	private OutputStream mOutputStream;

	// ProgressBar
	private ProgressBar mProgressBar;

	// Define Handler
	private MyHandler mHandler = new MyHandler(this);

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_download);

		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		this.setTitle(R.string.downloading);

		this.setFinishOnTouchOutside(false);
		// The APK always goes to the same path, and the FileOutputStream below truncates it, so
		// each run overwrites the previous download.
		mAPKDir = Environment.getExternalStorageDirectory() + "/Aeon";
		mAPKPath = mAPKDir + "/aeon.apk";
		mDownStatus = FILEDOWN_NOSTART;

		// The launching intent must carry extras with the APK URL; without any extras getExtras
		// returns null and the next line throws.
		Bundle bdl = this.getIntent().getExtras();
		mAPKURL = bdl.getString(UtilExtraConst.APKURL);
		mDownedFileLength = 0;

		// The download runs off the main thread; any exception that escapes downFile, not only the
		// ones it catches itself, still ends as a FILEDOWN_FAIL message.
		mThread = new Thread() {
			@Override
			public void run() {
				try {
					downFile(mAPKURL);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(FILEDOWN_FAIL);
				}
			}
		};
		mThread.start();
	}

	// ************************************************
	// Download File Function
	// ************************************************
	private void downFile(final String urlString) {

		try {
			URL url = new URL(urlString);
			mConnection = url.openConnection();
			if (mConnection.getReadTimeout() == 5) {
				UtilLog.e("Connection Error.");
			}
			// getInputStream performs the request; a failure here or a malformed URL posts
			// FILEDOWN_FAIL and returns before any directory or file is touched.
			mInputStream = mConnection.getInputStream();

		} catch (MalformedURLException e) {
			UtilLog.e(e.getMessage());
			mHandler.sendEmptyMessage(FILEDOWN_FAIL);
			return;
		} catch (IOException e) {
			UtilLog.e(e.getMessage());
			mHandler.sendEmptyMessage(FILEDOWN_FAIL);
			return;
		}

		File apkDir = new File(mAPKDir);
		if (!apkDir.exists()) {
			// mkdir creates only the last directory, so the storage root it sits in must already
			// exist.
			apkDir.mkdir();
		}

		File apkFile = new File(mAPKPath);
		// A failure to create the file is only logged; opening the FileOutputStream below then
		// reports its own error as FILEDOWN_FAIL.
		if (!apkFile.exists()) {
			try {
				apkFile.createNewFile();
			} catch (IOException e) {
				UtilLog.e(e.getMessage());
			}
		}

		Message sizeMessage = new Message();

		try {
			mOutputStream = new FileOutputStream(apkFile);

			byte[] buffer = new byte[1024 * 4];
			int nLen;

			mFileLength = mConnection.getContentLength();
			// FILEDOWN_NOSTART here means mFileLength is set, so the handler sizes the progress
			// bar before the first progress message, which is sent later to the same handler.
			sizeMessage.what = FILEDOWN_NOSTART;
			mHandler.sendMessage(sizeMessage);

			// read to the end of the stream, also when the server sends no length
			while ((nLen = mInputStream.read(buffer)) != -1) {
				mDownedFileLength += nLen;
				mOutputStream.write(buffer, 0, nLen);

				// One message is posted per chunk of up to 4096 bytes; the handler reads the
				// running total from the field, not from the message.
				Message progressMessage = new Message();
				progressMessage.what = FILEDOWN_ING;
				mHandler.sendMessage(progressMessage);
				// Cancelled downloads end without a finish message
				if (mDownStatus == FILEDOWN_CANCEL) {
					// Returning here still runs the finally block, so both streams are closed; the
					// partial file stays on disk.
					return;
				}
			}

			Message finishMessage = new Message();
			// a stream that ends before the given length is a failed download
			finishMessage.what = mDownedFileLength < mFileLength ? FILEDOWN_FAIL : FILEDOWN_FINISH;
			mHandler.sendMessage(finishMessage);

		} catch (FileNotFoundException e) {
			UtilLog.e(e.getMessage());
			mHandler.sendEmptyMessage(FILEDOWN_FAIL);
		} catch (IOException e) {
			UtilLog.e(e.getMessage());
			mHandler.sendEmptyMessage(FILEDOWN_FAIL);
		} finally {
			try {
				// The outcome message has already been posted when these run, so a close error
				// changes nothing and is swallowed.
				if (mOutputStream != null) mOutputStream.close();
				if (mInputStream != null) mInputStream.close();
			} catch (IOException e) {
				// the download has already ended
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the download as running when the screen comes to the front; the cancel state is
		// set only in onDestroy.
		mDownStatus = FILEDOWN_ING;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This is how the activity stops the worker thread: the loop notices the state after its
		// next chunk.
		mDownStatus = FILEDOWN_CANCEL;
	}

	/**
	 * Returns false without calling super, so the Activity's default onKeyDown handling is skipped
	 * for every key.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Not run anything
		return false;
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep a destroyed activity alive;
	 * once it is collected, messages are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<FileDownActivity> mActivity;

		MyHandler(FileDownActivity activity) {
			mActivity = new WeakReference<FileDownActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			FileDownActivity theActivity = mActivity.get();
			if (theActivity != null && !Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case FILEDOWN_NOSTART:
					theActivity.mProgressBar.setMax(theActivity.mFileLength);
					break;

				case FILEDOWN_ING:
					if (theActivity.mDownStatus != FILEDOWN_CANCEL) {
						theActivity.mDownStatus = FILEDOWN_ING;
						theActivity.mProgressBar
								.setProgress(theActivity.mDownedFileLength);
						// an unknown length (-1) shows no percentage
						if (theActivity.mFileLength > 0) {
							// The 100L makes the product a long, since 30,000,000 bytes times 100
							// would overflow an int. Example: 2048 of 8192 bytes gives 25, shown
							// as the title followed by (25%).
							int percent = (int) (theActivity.mDownedFileLength * 100L
									/ theActivity.mFileLength);
							theActivity.setTitle(theActivity
									.getString(R.string.downloading)
									+ "(" + percent + "%)");
						}
					}
					break;

				case FILEDOWN_FINISH:
					if (theActivity.mDownStatus != FILEDOWN_CANCEL) {
						theActivity.mDownStatus = FILEDOWN_FINISH;
						Toast toast = Toast.makeText(
								theActivity.getApplicationContext(),
								R.string.download_success, Toast.LENGTH_LONG);
						toast.show();
						// *************************************
						// Start to install apk program
						// *************************************
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The file Uri with the package-archive MIME type hands the saved APK to
						// the app that handles installs.
						intent.setDataAndType(
								Uri.fromFile(new File(theActivity.mAPKPath)),
								"application/vnd.android.package-archive");
						theActivity.startActivity(intent);
						// Result code 2 tells a caller that used startActivityForResult that the
						// download finished, before the screen closes.
						theActivity.setResult(FILEDOWN_FINISH);
						theActivity.finish();
					}
					break;
				case FILEDOWN_FAIL:
					if (theActivity.mDownStatus != FILEDOWN_CANCEL) {
						Toast.makeText(theActivity.getApplicationContext(),
								R.string.connect_error_text, Toast.LENGTH_LONG).show();
						// A failure shows the connection error toast and closes the screen without
						// installing.
						theActivity.finish();
					}
					break;
				default:
					// Do nothing
					break;
				}
			}
		}
	}
}
