/*
 * Shows how a game wires the libraries together. onCreate builds a plain vertical layout, creates
 * billing, the rectangle ad and the three AdMob wrappers, registers their callbacks, and adds one
 * button per action. Every library event ends in status, which appends a line and refreshes the
 * point count, so the display tracks each purchase as it finishes.
 */
package syronor.execreate.lostdragonfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import game.kemco.kemcoadmob.syronorAdMobBanner;
import game.kemco.kemcoadmob.syronorAdMobCallbackInterface;
import game.kemco.kemcoadmob.syronorAdMobInterstitial;
import game.kemco.kemcoadmob.syronorAdMobRewardAd;
import game.syronor.billing.SyronorBilling;
import game.syronor.kemcoad.syronorAd;

/**
 * The example launcher: does the game's part, creating each library and giving each job a button.
 */
public class ExampleActivity extends Activity {
	private SyronorBilling billing;
	private syronorAd rectangleAd;
	private syronorAdMobBanner banner;
	private syronorAdMobInterstitial interstitial;
	private syronorAdMobRewardAd rewardAd;
	private TextView pointText;
	private TextView statusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pointText = new TextView(this);
		statusText = new TextView(this);
		layout.addView(pointText);
		layout.addView(statusText);
		setContentView(layout);

		billing = new SyronorBilling(this, SyronorBilling.MARKET_PACKAGE_AUTO, false);
		// The callback is static on SyronorBilling, so setting it here replaces any earlier one,
		// and the purchase screen reaches it from its own activity.
		SyronorBilling.setCallback(new SyronorBilling.SyronorBillingCallback() {
			public void onBillingStart() { status("billing started"); }
			public void onBillingSuccess(String item) { status("bought " + item); }
			public void onBillingFailed(String message) { status("billing failed: " + message); }
			// The purchase screen sends onClose on every destroy, so the points are refreshed
			// after any outcome.
			public void onClose() { showPoint(); }
		});

		rectangleAd = new syronorAd(this);
		// Starts fetching the house-ad set now, so the ad is more likely to be ready when its
		// button is tapped.
		rectangleAd.adUpdate();

		banner = new syronorAdMobBanner(this, unitId("example_banner_unit_id"), syronorAdMobBanner.BOTTOM);
		banner.setCallbackInterface(new AdCallback("banner") {
			// Showing on load makes the banner appear as soon as an ad arrives; this override
			// replaces the status line the base class would write.
			@Override public void adLoad() { banner.show(); }
		});
		interstitial = new syronorAdMobInterstitial(this, unitId("example_interstitial_unit_id"));
		interstitial.setCallbackInterface(new AdCallback("interstitial"));
		rewardAd = new syronorAdMobRewardAd(this, unitId("example_reward_unit_id"));
		rewardAd.setCallbackInterface(new AdCallback("reward"));

		// Offers every item code configured in the billing library's resources.
		addButton(layout, "Buy", v -> billing.requestBilling(getResources().getStringArray(game.syronor.billing.R.array.kb_item_code)));
		addButton(layout, "Restore", v -> billing.requestRestore());
		addButton(layout, "Rectangle ad", v -> rectangleAd.show());
		addButton(layout, "Interstitial", v -> interstitial.show());
		addButton(layout, "Rewarded ad", v -> rewardAd.show());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the points whenever this screen returns to the front, including after the
		// purchase screen closes.
		showPoint();
	}

	private String unitId(String name) {
		// Resolves a string resource by name at run time. getIdentifier returns 0 for an unknown
		// name, and getString(0) then throws, so each named string must exist in the app.
		return getString(getResources().getIdentifier(name, "string", getPackageName()));
	}

	private void addButton(LinearLayout layout, String label, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(listener);
		layout.addView(button);
	}

	private void showPoint() {
		pointText.setText("Points: " + billing.getPoint());
	}

	private void status(String text) {
		// Appends rather than replaces, so the status view keeps a running log of events.
		statusText.append(text + "\n");
		showPoint();
	}

	/** Adds each ad event of one ad to the status lines. */
	private class AdCallback implements syronorAdMobCallbackInterface {
		private final String name;

		AdCallback(String name) { this.name = name; }

		public void adLoad() { status(name + " loaded"); }
		public void adError(int errorNo) { status(name + " error " + errorNo); }
		public void adErrorMessage(int errorNo, String message) { status(name + " error " + errorNo + ": " + message); }
		public void adOpen() { status(name + " opened"); }
		public void adClick() { status(name + " clicked"); }
		public void adClose() { status(name + " closed"); }
		public void adUserEarnedReward() { status(name + " reward earned"); }
	}
}
