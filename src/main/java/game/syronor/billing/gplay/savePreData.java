/*
 * Keeps the purchase backup and the check flag in a preferences file of their own, writing each
 * change synchronously with commit.
 */
package game.syronor.billing.gplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** The pending-purchase backup that BillingV3Main.pay_result() reads back, kept in SharedPreferences. */
public class savePreData {
	private final SharedPreferences pref;

	public savePreData(Activity activity, String packageName) {
		// The package name prefixes the file name, so each package keeps a separate backup.
		pref = activity.getSharedPreferences(packageName + ".billingBackup", Context.MODE_PRIVATE);
	}

	public void savChackFlag(boolean flag) {
		pref.edit().putBoolean("CHECK_FLAG", flag).commit();
	}

	public void savBackClear() {
		// Removes only the backup; the check flag stays.
		pref.edit().remove("BACKUP").commit();
	}

	/** The stored backup, "" when none is stored. */
	public String resBackup() {
		return pref.getString("BACKUP", "");
	}
}
