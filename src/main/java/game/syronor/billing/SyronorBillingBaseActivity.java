/*
 * Runs the purchase screen. onCreate builds one SyronorSku per offered code, or one per configured
 * code on a restore, then creates the Play observer and starts it. The observer calls back into
 * showBillingList, onSuccess and handleBillingError. In showBillingList, a tap goes through buy's
 * point checks before the observer starts the purchase. Results reach the game through the static
 * SyronorBilling.callback, and onDestroy always sends onClose, so the game hears one close per
 * screen whichever way it ended.
 */
package game.syronor.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The purchase screen that SyronorBilling.requestBilling, requestRestore and requestRestoreAppStart
 * start. Extras: ITEM_ID, the item codes to offer (absent on a restore), and APPSTART (no dialog).
 */
public class SyronorBillingBaseActivity extends Activity {
	/**
	 * Parallel to ERROR_MESSAGES by index: the code at position i maps to the message at position
	 * i, so both arrays must change together.
	 */
	private static final String[] ERROR_CODES = {"ACCESSERROR", "NOTPAY", "VERIFYERR", "ERR", "PENDING",
			"BILLINGERROR_USER_CANCELED", "BILLINGERROR_ITEM_ALREADY_OWNED", "BILLINGERROR_ITEM_NOT_OWNED",
			"BILLINGERROR_NOTSUPPORTED", "BILLINGERRORNOT_SERVER", "BILLINGERROR_RESULT_ITEM_UNAVAILABLE",
			"BILLINGERROR_RESULT_BILLING_UNAVAILABLE", "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE"};
	private static final int[] ERROR_MESSAGES = {R.string.kbt_error_access_error, R.string.kb_no_item,
			R.string.kbt_error_verification_failed, R.string.kbt_error_err, R.string.kb_purchase_no_update,
			R.string.kbt_error_result_error, R.string.kbt_error_item_already_owned, R.string.kbt_error_item_not_owned,
			R.string.kbt_error_not_supported, R.string.kbt_error_developer_error, R.string.kbt_error_item_unavailable,
			R.string.kbt_error_billing_unavailable, R.string.kbt_error_service_unavailable};

	public final List<SyronorSku> skuList = new ArrayList<>();
	public String pointUnitFront;
	public String pointUnit;
	private GplayBillingObserver observer;
	private boolean restore;
	private boolean appStart;
	/**
	 * Item code of the purchase in progress; onSuccess reports it when it is handed an empty item.
	 */
	private String buying = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// UNSPECIFIED means the game chose no orientation, so the system default is left alone.
		if (SyronorBilling.getOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			setRequestedOrientation(SyronorBilling.getOrientation());
		}
		setContentView(R.layout.kb_base_activity);
		pointUnitFront = getString(R.string.kb_point_unit_front);
		pointUnit = getString(R.string.kb_point_unit);
		appStart = getIntent().getBooleanExtra("APPSTART", false);
		String[] items = getIntent().getStringArrayExtra("ITEM_ID");
		// A null ITEM_ID marks a restore; skuList then holds every code in kb_item_code.
		restore = items == null;
		for (String item : restore ? getResources().getStringArray(R.array.kb_item_code) : items) {
			skuList.add(new SyronorSku(this, item));
		}
		observer = new GplayBillingObserver(this);
		observer.initializeBilling();
		observer.serverTimeGet();
	}

	@Override
	protected void onResume() {
		super.onResume();
		observer.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		observer.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		observer.onDestroy();
		// Sent on every destroy, after onSuccess, after an error dialog or after a back press, so
		// the game always learns the screen has closed.
		if (SyronorBilling.callback != null) SyronorBilling.callback.onClose();
		super.onDestroy();
	}

	/** Lists the available items; on a restore, starts the restore instead. */
	public void showBillingList() {
		// A restore shows no list and goes straight to the observer.
		if (restore) {
			observer.startRestore();
			return;
		}
		final List<SyronorSku> shown = new ArrayList<>();
		for (SyronorSku sku : skuList) {
			// Items whose isAvailable was cleared are left out, so only purchasable rows are
			// offered.
			if (sku.isAvailable) shown.add(sku);
		}
		// With nothing to offer, the screen ends through the NOTPAY code, whose message is
		// kb_no_item.
		if (shown.isEmpty()) {
			handleBillingError("NOTPAY");
			return;
		}
		ListView list = findViewById(R.id.kb_listview1);
		list.setAdapter(new ArrayAdapter<SyronorSku>(this, R.layout.kb_sku_row, shown) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// A recycled row is reused; only a fresh one is inflated.
				if (row == null) row = getLayoutInflater().inflate(R.layout.kb_sku_row, parent, false);
				SyronorSku sku = getItem(position);
				((TextView) row.findViewById(R.id.kb_sku_row_textview1)).setText(sku.title);
				((TextView) row.findViewById(R.id.kb_sku_row_textview2)).setText(sku.priceString);
				((TextView) row.findViewById(R.id.kb_sku_row_textview3)).setText(sku.itemDetail);
				return row;
			}
		});
		// shown is final and not changed after the adapter gets it, so the click position indexes
		// the same list the rows were built from.
		list.setOnItemClickListener((parent, view, position, id) -> buy(shown.get(position)));
	}

	private void buy(SyronorSku sku) {
		SyronorBilling billing = new SyronorBilling(this);
		// 0 means no refusal; otherwise it holds the string resource of the first failed check.
		int refusal = 0;
		if (SyronorBilling.checkBlacklistPackage(this)) {
			refusal = R.string.kb_not_available_invalid;
		} else if (billing.getPoint() + sku.point > billing.getMaxPoint()) {
			refusal = R.string.kb_not_available_point;
		} else if (SyronorBilling.getPlayPassUse(this)
				&& SyronorBilling.getPlayPassDayPoint(this) + sku.point > SyronorBilling.getPlayPassUserLimit(this)) {
			refusal = R.string.kb_not_playpassday_limit;
		}
		if (refusal != 0) {
			showToast(getString(refusal));
			return;
		}
		// Stored before the purchase starts, so onSuccess can name the item even when it is given
		// "".
		buying = sku.itemCode;
		if (SyronorBilling.callback != null) SyronorBilling.callback.onBillingStart();
		observer.startBilling(sku.itemCode);
	}

	/** Reports the item bought ("" on a restore) and closes the screen. */
	public void onSuccess(String item) {
		if (SyronorBilling.callback != null) SyronorBilling.callback.onBillingSuccess(item.isEmpty() ? buying : item);
		finish();
	}

	/** Reports the message for the code, then a dialog whose close button ends the screen (none at app start). */
	public void handleBillingError(final String code) {
		// Posted to the UI thread, so this method can be called from any thread before it builds a
		// dialog or finishes.
		runOnUiThread(() -> {
			String message = errorMessage(code);
			if (SyronorBilling.callback != null) SyronorBilling.callback.onBillingFailed(message);
			// At app start, or when the activity is already closing, no dialog appears; the
			// message reaches only the callback.
			if (appStart || isFinishing()) {
				finish();
				return;
			}
			// The dialog cannot be cancelled, so the screen ends only through its close button.
			new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
					.setPositiveButton(R.string.kb_close, (dialog, which) -> finish()).show();
		});
	}

	private String errorMessage(String code) {
		// Example: "PENDING" is at index 4 and maps to kb_purchase_no_update.
		int i = Arrays.asList(ERROR_CODES).indexOf(code);
		if (i >= 0) return getString(ERROR_MESSAGES[i]);
		// An unlisted code containing ERR, such as "ERR_TIMEOUT", gets the general server message.
		// Any other code gets the unknown-error text with the code appended. A null code skips
		// this check and ends as that text followed by "null".
		if (code != null && code.contains("ERR")) return getString(R.string.kbt_error_server);
		return getString(R.string.kb_unknown_error_1) + code;
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
