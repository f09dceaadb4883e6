package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.IOException;

/**
 * Dialogs and file steps of the payment client's installation and results.
 */
public class DialogUtils {

	/**
	 * Shows a message with an OK button; confirm gets the click, cancel the back key.
	 */
	public static AlertDialog showAlert(Activity activity, String title, String message, int iconId,
			DialogInterface.OnClickListener confirm, DialogInterface.OnCancelListener cancel) {
		return new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setIcon(iconId)
				.setPositiveButton(android.R.string.ok, confirm)
				.setOnCancelListener(cancel)
				.show();
	}

	/**
	 * Sets the file's mode (e.g. "777"), so that the package installer can read a file in the
	 * app's own folder.
	 */
	public static void chmod(String mode, String path) {
		try {
			Runtime.getRuntime().exec(new String[] {"chmod", mode, path});
		} catch (IOException e) {
			LogUtils.warn("DialogUtils", "chmod failed: " + e.getMessage());
		}
	}
}
