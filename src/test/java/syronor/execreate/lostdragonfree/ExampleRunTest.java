package syronor.execreate.lostdragonfree;

import static com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
import static game.syronor.billing.BillingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.billingclient.api.StandInStore;

import game.syronor.billing.BillingTestSupport;
import game.syronor.billing.SyronorBillingBaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The example run: the launcher built from the manifest, each job through its button. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunTest {
	/**
	 * Set once the activity is built; text and click both index into its children, so it must be
	 * set before either is called.
	 */
	private ViewGroup layout;

	@After
	public void tearDown() {
		// The store's catalogue, purchases, pay mode and key are static, so without this reset
		// they would carry over into the next test.
		StandInStore.reset();
	}

	@Test
	public void eachButtonRunsItsJob() throws Exception {
		BillingTestSupport.server();
		Context app = RuntimeEnvironment.getApplication();
		BillingTestSupport.installKey(app);
		StandInStore.addProduct("gem100", "100 Gems", "A bag of gems", "$0.99");
		StandInStore.addProduct("gem500", "500 Gems", "A chest of gems", "$3.99");
		StandInStore.addProduct("unlock_all", "Unlock all", "Every stage", "$4.99");
		// With the default UNPAID every purchase would come back as USER_CANCELED and the points
		// would stay at 0.
		StandInStore.setPayMode(PURCHASED);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is read from the manifest's launch intent rather than named here, so the test
		// follows whatever activity the manifest declares.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity example = Robolectric.buildActivity(launcher, launch).setup().get();
		layout = (ViewGroup) example.findViewById(android.R.id.content);
		// The first child of the content root is the view given to setContentView; index 0 of it
		// is the points label and index 1 the ad log.
		layout = (ViewGroup) layout.getChildAt(0);
		assertEquals("Points: 0", text(0));

		// buy: the purchase screen lists the items, a tap on gem100 pays and the points shown go up
		click("Buy");
		// Robolectric only records the started intent, so the test builds the purchase screen
		// itself from it.
		Intent started = shadowOf(example).getNextStartedActivity();
		SyronorBillingBaseActivity screen = Robolectric.buildActivity(SyronorBillingBaseActivity.class, started).setup().get();
		ListView list = screen.findViewById(game.syronor.billing.R.id.kb_listview1);
		// The adapter appears only once the posted product query has been answered, so the test
		// polls for it.
		waitFor(() -> list.getAdapter() != null);
		// All three products added to the store above.
		assertEquals(3, list.getAdapter().getCount());
		// performItemClick needs an item view, so one is made through the adapter for position 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitFor(screen::isFinishing);
		assertEquals("Points: 100", text(0));

		// the rectangle ad shows once adUpdate has fetched from the stub server
		waitFor(() -> {
			// The button is clicked again on each poll, because until the data has arrived a click
			// opens no popup.
			click("Rectangle ad");
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return popup != null && popup.isShowing();
		});

		// the interstitial and the rewarded ad show through the stand-in, and the reward reaches the callback
		waitFor(() -> text(1).contains("interstitial loaded") && text(1).contains("reward loaded"));
		click("Interstitial");
		click("Rewarded ad");
		waitFor(() -> text(1).contains("reward closed"));
		// The "\n" joins show that each ad's opened and closed lines must sit next to each other
		// in the log.
		assertTrue(text(1).contains("interstitial opened\ninterstitial closed"));
		assertTrue(text(1).contains("reward opened\nreward reward earned"));
	}

	private String text(int index) {
		return ((TextView) layout.getChildAt(index)).getText().toString();
	}

	private void click(String label) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			// Only exact label matches count, so a renamed button fails with the AssertionError
			// below.
			if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
				v.performClick();
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}
}
