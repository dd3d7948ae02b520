package se.braretro.mentometer.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the new version of the app from the given url into the download folder, then closes
 * the progress dialog and hands the file to the package installer.
 */
public class UpdateApp extends AsyncTask<String, Void, File> {

	private Context context;
	private ProgressDialog dialog;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Returns the downloaded file, or null when the download failed.
	 */
	@Override
	protected File doInBackground(String... urls) {
		try {
			File folder = new File(Environment.getExternalStorageDirectory(), "download");
			folder.mkdirs();
			File file = new File(folder, "update.apk");
			InputStream in = new URL(urls[0]).openStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.close();
			in.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (file != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
