/*
 * Drives SyronorBilling and its purchase screen end to end under Robolectric. Each test sets
 * StandInStore products and pay mode, asks billing to open the screen, and builds
 * SyronorBillingBaseActivity from the intent that request started. It then taps a row and waits
 * for the screen to finish or a dialog to appear. The static callback records every report in
 * heard, so the exact order of start, success, failed and close is checked. Wallet tests work
 * straight on SharedPreferences to check points, entitlements and edit detection.
 */
package game.syronor.billing;

import static com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
import static game.syronor.billing.BillingTestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.StandInStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenTest {
	/**
	 * Filled by the callback set in setUp as "start", "success:<item>", "failed:<message>" or
	 * "close", in call order.
	 */
	private final List<String> heard = new ArrayList<>();
	private Activity host;
	private SyronorBilling billing;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		BillingTestSupport.server();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		BillingTestSupport.installKey(host);
		StandInStore.addProduct("gem100", "100 Gems (Lost Dragon)", "A bag of gems", "$0.99");
		StandInStore.addProduct("unlock_all", "Unlock all", "Every stage", "$4.99");
		billing = new SyronorBilling(host, SyronorBilling.MARKET_GOOGLE_PLAY, false);
		prefs = host.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, 0);
		SyronorBilling.setCallback(new SyronorBilling.SyronorBillingCallback() {
			@Override public void onBillingStart() { heard.add("start"); }
			@Override public void onBillingSuccess(String item) { heard.add("success:" + item); }
			@Override public void onBillingFailed(String message) { heard.add("failed:" + message); }
			@Override public void onClose() { heard.add("close"); }
		});
	}

	@After
	public void tearDown() {
		// The callback and orientation are static on SyronorBilling, and StandInStore keeps its
		// products and owned purchases, so each is reset here or the next test would inherit them.
		SyronorBilling.setCallback(null);
		SyronorBilling.setOrientation(-1);
		StandInStore.reset();
	}

	/** Runs the request and builds the screen from the intent that it started. */
	private SyronorBillingBaseActivity open(Runnable request) {
		request.run();
		// Robolectric records but does not launch the started activity, so the screen is built by
		// hand from that intent; if the request started nothing, started is null.
		Intent started = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(SyronorBillingBaseActivity.class, started).setup().get();
	}

	private ListView list(SyronorBillingBaseActivity screen) {
		ListView list = screen.findViewById(R.id.kb_listview1);
		// The adapter is set only after product details arrive, so rows can't be read until this
		// wait succeeds.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private void tap(ListView list, int position) {
		// The position is passed as the row id too, and the row view is made fresh by the adapter
		// rather than taken from the laid-out list.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private SyronorBillingBaseActivity buyOnScreen(int position) {
		SyronorBillingBaseActivity screen = open(() -> billing.requestBilling(new String[] {"gem100", "unlock_all"}));
		tap(list(screen), position);
		return screen;
	}

	private String text(int id) {
		return host.getString(id);
	}

	@Test
	public void buyingAConsumableAddsItsPoints() {
		StandInStore.setPayMode(PURCHASED);
		SyronorBillingBaseActivity screen = open(() -> billing.requestBilling(new String[] {"gem100", "unlock_all"}));
		ListView list = list(screen);
		assertEquals(2, list.getAdapter().getCount());
		// The title "100 Gems (Lost Dragon)" shows as "100 Gems ": the bracketed part is dropped
		// and the space before it kept.
		assertEquals("100 Gems ", rowText(list, 0, R.id.kb_sku_row_textview1));
		assertEquals("$0.99", rowText(list, 0, R.id.kb_sku_row_textview2));
		assertEquals("Every stage", rowText(list, 1, R.id.kb_sku_row_textview3));
		tap(list, 0);
		waitFor(screen::isFinishing);
		// One 100-point consumable raises both the wallet and the monthly total from 0 to 100.
		assertEquals(100, billing.getPoint());
		assertEquals(100, SyronorBilling.getMonthlyPoint(host));
		assertEquals("Thank you for your purchase! 100 points added.", ShadowToast.getTextOfLatestToast());
		assertEquals(asList("start", "success:gem100"), heard);
	}

	@Test
	public void buyingANonConsumableEntitlesIt() {
		StandInStore.setPayMode(PURCHASED);
		SyronorBillingBaseActivity screen = buyOnScreen(1);
		waitFor(screen::isFinishing);
		assertTrue(SyronorBilling.getEntitledItem(host).contains("unlock_all"));
		assertEquals(asList("start", "success:unlock_all"), heard);
	}

	@Test
	public void unpaidStoreFailsWithADialog() {
		// No pay mode is set here, so the store leaves the purchase unpaid and the screen reports
		// kbt_error_result_error.
		SyronorBillingBaseActivity screen = buyOnScreen(0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(asList("start", "failed:" + text(R.string.kbt_error_result_error)), heard);
		assertEquals(0, billing.getPoint());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.kb_close), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Pressing the dialog's Close button is what lets the screen finish.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(screen::isFinishing);
	}

	@Test
	public void tapsPastTheLimitsAreRefused() {
		StandInStore.setPayMode(PURCHASED);
		// With a 50-point cap and an empty wallet, the 100-point row is refused for the cap; the
		// cap is restored below so the next tap reaches the Play Pass check.
		billing.setMaxPoint(50);
		SyronorBilling.appendEntitledItem(new String[] {"playpass"}, host);
		// Entitling playpass turns on the per-day point limit; this first 950 is wiped by the
		// server date, as the wait below shows.
		SyronorBilling.setPlayPassDayPoint(950, host);
		ListView list = list(open(() -> billing.requestBilling(new String[] {"gem100"})));
		// The server date starts a new Play Pass day.
		waitFor(() -> SyronorBilling.getPlayPassDayPoint(host) == 0);
		tap(list, 0);
		assertEquals(text(R.string.kb_not_available_point), ShadowToast.getTextOfLatestToast());
		billing.setMaxPoint(SyronorBilling.DEFAULT_MAX_POINT);
		// Set again because the new day cleared the earlier value; with 950 already used, adding
		// the row's 100 points is refused by the day limit.
		SyronorBilling.setPlayPassDayPoint(950, host);
		tap(list, 0);
		assertEquals(text(R.string.kb_not_playpassday_limit), ShadowToast.getTextOfLatestToast());
		// With this package installed on the device, the tap is refused as invalid even though
		// both limits now pass.
		PackageInfo blacklisted = new PackageInfo();
		blacklisted.packageName = "cc.madkite.freedom";
		shadowOf(host.getPackageManager()).installPackage(blacklisted);
		tap(list, 0);
		assertEquals(text(R.string.kb_not_available_invalid), ShadowToast.getTextOfLatestToast());
		// All three refusals happen before any store call: no callback is heard and StandInStore
		// holds no purchase.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heard.isEmpty());
		assertTrue(StandInStore.owned().isEmpty());
	}

	@Test
	public void restoreEntitlesOwnedItemsAgain() {
		StandInStore.addOwned("unlock_all", true);
		// Entitlements are cleared so that only the restore can add unlock_all back.
		SyronorBilling.clearEntitledItem(host);
		SyronorBillingBaseActivity screen = open(billing::requestRestore);
		waitFor(screen::isFinishing);
		assertTrue(SyronorBilling.getEntitledItem(host).contains("unlock_all"));
		// A successful restore reports no start and an empty item name.
		assertEquals(asList("success:"), heard);
	}

	@Test
	public void restoreWithNothingOwned() {
		open(billing::requestRestore);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// With nothing owned, a plain restore shows kb_no_item in a dialog and reports the same
		// text as a failure.
		assertEquals(text(R.string.kb_no_item), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(asList("failed:" + text(R.string.kb_no_item)), heard);
	}

	@Test
	public void restoreAtAppStartShowsNoDialog() {
		// At app start with nothing owned, the screen still reports kb_no_item as a failure but
		// finishes on its own with no dialog.
		SyronorBillingBaseActivity nothing = open(billing::requestRestoreAppStart);
		waitFor(nothing::isFinishing);
		StandInStore.addOwned("unlock_all", true);
		SyronorBillingBaseActivity screen = open(billing::requestRestoreAppStart);
		waitFor(screen::isFinishing);
		assertTrue(SyronorBilling.getEntitledItem(host).contains("unlock_all"));
		assertEquals(asList("failed:" + text(R.string.kb_no_item), "success:"), heard);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void errorMessagesOrientationAndClose() {
		SyronorBilling.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Intent intent = new Intent(host, SyronorBillingBaseActivity.class)
				.putExtra("ITEM_ID", new String[] {"gem100"}).putExtra("APPSTART", true);
		ActivityController<SyronorBillingBaseActivity> screen =
				Robolectric.buildActivity(SyronorBillingBaseActivity.class, intent).setup();
		// The orientation set statically before launch is applied to the screen.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.get().getRequestedOrientation());
		// PENDING maps to kb_purchase_no_update, VERIFYERR to kbt_error_verification_failed,
		// ERR:DB to kbt_error_server, and null to kb_unknown_error_1 followed by the text "null".
		for (String code : new String[] {"PENDING", "VERIFYERR", "ERR:DB", null}) {
			screen.get().handleBillingError(code);
		}
		// Waiting for the list lets the details load finish before the screen is destroyed;
		// destroying it reports close last.
		list(screen.get());
		screen.pause().stop().destroy();
		String unknown = text(R.string.kb_unknown_error_1);
		assertEquals(asList("failed:" + text(R.string.kb_purchase_no_update), "failed:" + text(R.string.kbt_error_verification_failed),
				"failed:" + text(R.string.kbt_error_server), "failed:" + unknown + "null", "close"), heard);
	}

	@Test
	public void pointWalletHolds() {
		billing.setPoint(30);
		// 30 + 20 = 50, then 50 − 10 = 40; each call returns the new balance.
		assertEquals(50, billing.appendPoint(20));
		assertEquals(40, billing.usePoint(10));
		assertEquals(40, billing.getPoint());
	}

	@Test
	public void clearAllDataResetsTheWallet() {
		billing.setPoint(30);
		SyronorBilling.appendEntitledItem(new String[] {"playpass"}, host);
		SyronorBilling.appendMonthlyPoint(30, host);
		SyronorBilling.appendPlayPassDayPoint(30, host);
		// A direct write under POINT_KEY is caught as an edit elsewhere, yet clearAllData wipes it
		// here with no toast.
		prefs.edit().putInt(SyronorBilling.POINT_KEY, 9999).commit();
		SyronorBilling.clearAllData(host);
		assertEquals(0, billing.getPoint());
		assertFalse(SyronorBilling.getEntitledItem(host).contains("playpass"));
		assertFalse(SyronorBilling.getPlayPassUse(host));
		assertEquals(0, SyronorBilling.getMonthlyPoint(host) + SyronorBilling.getPlayPassDayPoint(host));
		assertEquals(0, ShadowToast.shownToastCount());
		billing.setPoint(5);
		// After a clear the wallet works again from scratch: 5 + 10 = 15. Clearing twice in a row
		// leaves it at 0 with no error.
		assertEquals(15, billing.appendPoint(10));
		SyronorBilling.clearAllData(host);
		SyronorBilling.clearAllData(host);
		assertEquals(0, billing.getPoint());
	}

	@Test
	public void editedStoreReadsZeroAndLegacyPointIsFoldedInOnce() {
		billing.setPoint(40);
		// Writing POINT_KEY outside the billing code makes getPoint read 0, not 9999, and show its
		// detection toast.
		prefs.edit().putInt(SyronorBilling.POINT_KEY, 9999).commit();
		assertEquals(0, billing.getPoint());
		assertEquals("エラーを検知しました。", ShadowToast.getTextOfLatestToast());
		billing.setPoint(40);
		// An edited ENTITLED_ITEM likewise makes getEntitledItem return null and the wallet read
		// 0.
		prefs.edit().putString("ENTITLED_ITEM", "unlock_all").commit();
		assertNull(SyronorBilling.getEntitledItem(host));
		assertEquals(0, billing.getPoint());

		// A store holding only the older "POINT" key: getPoint takes its 70 and removes that key,
		// and later appends build on it, 70 + 10 = 80.
		prefs.edit().clear().putInt("POINT", 70).commit();
		assertEquals(70, billing.getPoint());
		assertFalse(prefs.contains("POINT"));
		assertEquals(80, billing.appendPoint(10));
	}
}
