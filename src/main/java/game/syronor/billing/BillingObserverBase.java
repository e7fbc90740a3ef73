/*
 * Base for a store-specific billing driver. The purchase screen owns one instance, forwards its
 * lifecycle calls to it, and starts purchases or restores through it. The delivered-content string
 * lives in the shared billing preferences, so it survives process restarts.
 */
package game.syronor.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/** Drives one store's billing for the purchase screen. */
public abstract class BillingObserverBase {
	protected SyronorBillingBaseActivity activity;

	public BillingObserverBase(SyronorBillingBaseActivity activity) {
		this.activity = activity;
	}

	public abstract void initializeBilling();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent intent);

	public abstract void onResume();

	public abstract void onDestroy();

	public abstract void startBilling(String itemCode);

	public abstract void startRestore();

	/** The delivered-content string kept between runs; "" when none is kept. */
	public String getDlResponse() {
		// The same preferences file and key that saveDlResponse writes.
		return prefs().getString("DL_RESPONSE", "");
	}

	public void saveDlResponse(String response) {
		// commit writes synchronously, so a read right after it returns the new value even if the
		// process ends soon after.
		prefs().edit().putString("DL_RESPONSE", response).commit();
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
