/*
 * Shares set-up among the billing tests: one StubServer per test run that the code under test is
 * told to use, one RSA key pair whose public half goes into the app's meta-data and whose private
 * half signs StandInStore purchases, and a wait loop that drives the Robolectric main looper.
 */
package game.syronor.billing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.StandInStore;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Set-up shared by the billing tests: the stub server, the purchase signing key, waiting. */
public final class BillingTestSupport {
	private static StubServer server;
	/**
	 * Made once and reused, so every installKey call in a run installs the same pair; a test that
	 * signs with another key must call StandInStore.setSigningKey itself.
	 */
	private static KeyPair key;

	/** Starts the stub server once and points the code's server addresses at it. */
	public static StubServer server() throws Exception {
		if (server == null) server = StubServer.start();
		return server.useThisServer();
	}

	/** A new RSA key pair. */
	public static KeyPair newKey() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	/** Puts the test's public key into the app's meta-data and hands its private key to the store. */
	public static void installKey(Context context) throws Exception {
		if (key == null) key = newKey();
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData.putString("android.publickey",
						Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
		StandInStore.setSigningKey(key.getPrivate());
	}

	/** Runs the main looper until done holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean()) {
			// Checked before idling, so a condition that never holds fails after about 10 s
			// instead of hanging; work posted to the main thread runs only when idle() is called
			// here.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
