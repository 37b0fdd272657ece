/*
 * Downloads a file over HTTP on a background thread into a temporary file next to the target path,
 * reports whole-percent progress to a listener on the UI thread, then moves the temporary file
 * onto the target and opens the package installer on it. The listener hears start before the work
 * and progress during it; when a run is not cancelled, it then hears either error or complete, and
 * the installer is launched only after complete. apkFile is set in doInBackground and read in
 * onPostExecute, so each task instance serves one download.
 */
package com.cyvorio.teacher.modules.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.cyvorio.wb.framework.utils.BaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version's APK to the given path (params: url, path), reporting 0-100, then opens
 * the installer on it.
 */
public class ApkDownloadTask extends AsyncTask<String, Integer, Boolean> {

	public interface DownloadListener {
		void onDownloadStart();

		void onDownloadProgress(int percent);

		void onDownloadError();

		void onDownloadComplete();
	}

	private DownloadListener listener;
	private File apkFile;

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onDownloadStart();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Both the URL and the destination path are required; a missing one fails the task before
		// any network access.
		if (params == null || params.length < 2 || params[0] == null || params[1] == null) {
			return false;
		}
		apkFile = new File(params[1]);
		// Bytes go to path + ".tmp" first, so a broken download never leaves a partial file at the
		// target path.
		File temp = new File(params[1] + ".tmp");
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength gives -1 when the server sends no length; then no percentage is
			// published until the final 100.
			long total = connection.getContentLength();
			in = connection.getInputStream();
			if (temp.getParentFile() != null) {
				temp.getParentFile().mkdirs();
			}
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int read;
			while ((read = in.read(buffer)) != -1) {
				// Checked once per buffer; returning here still runs the finally block, which
				// removes the temporary file.
				if (isCancelled()) {
					return false;
				}
				out.write(buffer, 0, read);
				done += read;
				if (total > 0) {
					// The multiplication is done in long so large sizes do not overflow, e.g. 4096
					// of 8192 bytes gives 50; a percent equal to the last one sent is not sent
					// again.
					int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						publishProgress(percent);
					}
				}
			}
			// Closed and nulled before the rename so the data is complete on disk and the finally
			// block does not close it a second time.
			out.close();
			out = null;
			publishProgress(100);
			// An existing file at the target is deleted first, and success needs both that and the
			// rename.
			return (!apkFile.exists() || apkFile.delete()) && temp.renameTo(apkFile);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				// nothing more to release
			}
			if (connection != null) {
				connection.disconnect();
			}
			// Also runs after success, when the rename has already moved the file, so it only
			// removes leftovers of failed or cancelled runs.
			temp.delete();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (listener != null && values != null && values.length > 0) {
			listener.onDownloadProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success == null || !success) {
			if (listener != null) {
				listener.onDownloadError();
			}
			return;
		}
		if (listener != null) {
			listener.onDownloadComplete();
		}
		// The application context is not an activity, which is why install adds
		// FLAG_ACTIVITY_NEW_TASK.
		install(BaseApp.getAppContext(), apkFile);
	}

	private void install(Context context, File apk) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A failed launch is only logged; the listener has already heard complete.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
