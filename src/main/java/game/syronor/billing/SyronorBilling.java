/*
 * Keeps a point balance, an entitled-item list, the market choice, a debug flag and monthly and
 * daily point totals in one private SharedPreferences file, and starts SyronorBillingBaseActivity
 * for purchases and restores. Every write to the point balance or the item list is followed by
 * updateHash, which stores a SHA-256 of those values plus the package name. Before reads and
 * spends, dataRestoreCheck compares that stored hash with a fresh one; on a mismatch, getPoint and
 * usePoint return 0 and getEntitledItem returns null. setPoint, usePoint and getPoint call
 * migratePointValue first, so older point keys are moved into POINT_KEY before the current value
 * is used. The orientation, callback and encryption flag are static, so all instances share them.
 */
package game.syronor.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SyronorBilling {
	public static final String TAG = "SyronorBilling";
	// パッケージ名から自動判定
	public static final int MARKET_PACKAGE_AUTO = 0;
	// Google Play用のパッケージ
	public static final int MARKET_GOOGLE_PLAY = 1;
	// Kemco用のパッケージ
	public static final int MARKET_SYRONOR = 2;
	// Amazon用のパッケージ
	public static final int MARKET_AMAZON = 3;

	/**
	 * Name of the single preferences file that every method here reads and writes. clearAllData
	 * empties all of it, including the hash, the market and the counters.
	 */
	public final static String PREFERENCE_NAME = "SyronorBilling";
	/**
	 * Returned by getMaxPoint when no MAX_POINT is stored, and written by the constructors that
	 * take no maxPoint argument.
	 */
	public final static int DEFAULT_MAX_POINT = 15000;
	public final static String POINT_KEY = "POINT_NOW";

	/**
	 * This is the preference key under which the integrity hash is stored. It is never added to
	 * the text that gets hashed.
	 */
	public static final String HASH_KEY = "256HASH_SYRONOR";

	public static final byte[] SECRET_KEY = "PLACEHOLDER_KEY!".getBytes();

	protected Context context;
	/**
	 * Static and package-visible, so the last setCallback call applies to every instance.
	 */
	static SyronorBillingCallback callback;
	/**
	 * setOrientation accepts only PORTRAIT, LANDSCAPE or UNSPECIFIED here.
	 */
	private static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/**
	 * Static, so the most recent constructor call or setEnforceEncrypt call applies to all
	 * instances.
	 */
	private static boolean enforceEncrypt = false;

	/**
	 * Set to true by requestRestoreAppStart, and to false by requestBilling and requestRestore.
	 */
	private static boolean dialog_rock = false;

	/**
	 * Keeps only the context, so the market, max point and debug flag stay as they already are in
	 * the preferences file.
	 */
	public SyronorBilling(Context context) {
		this.context = context;
	}


	public SyronorBilling(Context context, int market, boolean isDebug) {
		this(context, market, DEFAULT_MAX_POINT, isDebug, false);
	}

	public SyronorBilling(Context context, int market, int maxPoint, boolean isDebug) {
		this(context, market, maxPoint, isDebug, false);
	}

	/**
	 * Each setter commits straight to the shared preferences file, so creating an instance
	 * overwrites the stored market, max point and debug flag for every later reader.
	 */
	public SyronorBilling(Context context, int market, int maxPoint, boolean isDebug, boolean isEncrypt) {
		this.context = context;
		setMarket(market);
		setMaxPoint(maxPoint);
		setIsDebug(isDebug, context);
		enforceEncrypt = isEncrypt;
	}

	public synchronized int getMaxPoint() {
		return context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).getInt("MAX_POINT", DEFAULT_MAX_POINT);
	}

	/**
	 * Returns the value read back after the commit, so the caller sees what was actually stored.
	 */
	public synchronized int setMaxPoint(int maxPoint) {
		Editor editor = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt("MAX_POINT", maxPoint);
		editor.commit();

		SharedPreferences preferences = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getInt("MAX_POINT", DEFAULT_MAX_POINT);
	}

	public synchronized int getMarket() {
		return context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).getInt("MARKET", MARKET_PACKAGE_AUTO);
	}

	/**
	 * Migration runs first so that a leftover legacy key cannot later overwrite the value set
	 * here. The hash is then refreshed so that dataRestoreCheck accepts it. Unlike usePoint, this
	 * method does not call dataRestoreCheck before writing.
	 */
	public void setPoint(int point) {
		migratePointValue(context);

		Editor editor = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(POINT_KEY, point);
		editor.commit();

		updateHash(context);
	}

	/**
	 * Returns the new balance, with no lower bound: a balance of 100 and usePoint(30) stores and
	 * returns 70, and usePoint(150) gives -50.
	 */
	public int usePoint(int usePoint) {
		return usePoint(usePoint, context);
	}

	/**
	 * Adds points by spending a negated amount: with a balance of 70, appendPoint(50) calls
	 * usePoint(-50) and stores 120.
	 */
	protected static int appendPoint(int point, Context context) {
		return usePoint(-point, context);
	}

	public int appendPoint(int point) {
		return usePoint(-point);
	}

	/**
	 * Returns without writing anything if the integrity check fails. The HashSet drops duplicate
	 * ids, so stored "a,b" plus {"b","c"} is rejoined as three ids in HashSet order. The hash is
	 * refreshed afterwards.
	 */
	public static void appendEntitledItem(String[] item, Context context) {
		HashSet<String> entitled = SyronorBilling.getEntitledItem(context);
		if (entitled == null) {
			return;
		}

		for (String i : item) {
			entitled.add(i);
		}

		// The counter stops the loop after the last element, so no comma is added after it.
		int count = 0;
		StringBuffer buffer = new StringBuffer();
		for (String i : entitled) {
			buffer.append(i);
			if (++count == entitled.size()) break;
			buffer.append(",");
		}

		Editor editor = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("ENTITLED_ITEM", buffer.toString());
		editor.commit();

		SyronorBilling.updateHash(context);
	}

	/**
	 * Rehashing after the list is emptied keeps dataRestoreCheck from rejecting the empty list.
	 */
	public static void clearEntitledItem(Context context) {
		Editor editor = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("ENTITLED_ITEM", "");
		editor.commit();

		SyronorBilling.updateHash(context);
	}

	/**
	 * Also removes HASH_KEY. With no stored hash, dataRestoreCheck passes until the next
	 * updateHash.
	 */
	public static final void clearAllData(Context context){
		Editor editor = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Returns null rather than an empty set when the check fails, so callers must test for null.
	 * An empty stored value gives a set holding one empty string, because splitting "" yields one
	 * element.
	 */
	public static HashSet<String> getEntitledItem(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE);

		boolean isApprove = dataRestoreCheck(context);
		if (!isApprove) {
			return null;
		}

		String item = preferences.getString("ENTITLED_ITEM", "");
		HashSet<String> ret = new HashSet<String>();

		String[] items = item.split(",");
		for (String each : items) {
			ret.add(each);
		}

		return ret;
	}

	/**
	 * GET_META_DATA is requested, but only each package name is kept.
	 */
	private static HashSet<String> getInstalledPackage(Context context) {
		HashSet<String> ret = new HashSet<String>();
		PackageManager manager = context.getPackageManager();
		for (ApplicationInfo info : manager.getInstalledApplications(PackageManager.GET_META_DATA)) {
			ret.add(info.packageName);
		}
		return ret;
	}

	/**
	 * The hashed text is the point, a colon, the entitled list and the package name joined
	 * together. For example, point 120, list "a,b" and package p give "120:a,bp". Missing keys
	 * count as 0 and "".
	 */
	public static String getItemHash(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE);
		int point = preferences.getInt(POINT_KEY, 0);
		String entitled = preferences.getString("ENTITLED_ITEM", "");

		String hash = point + ":" + entitled + context.getPackageName();

		hash = sha256HashCode(hash);
		return hash;
	}

	/**
	 * A missing or empty stored hash counts as valid, so new or cleared data passes. Otherwise,
	 * any change to the point or item list that skips updateHash makes the two hashes differ: a
	 * toast is shown and false is returned.
	 */
	public static boolean dataRestoreCheck(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE);

		String hash = preferences.getString(HASH_KEY, "");

		if (hash.equals("")) {
			return true;
		}

		if (!hash.equals(getItemHash(context))) {
			Toast.makeText(context, "エラーを検知しました。", Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	/**
	 * BigInteger with signum 1 reads the digest as a non-negative number. The format prints
	 * lowercase hex, zero-padded to at least 40 digits. Any exception returns the fixed text
	 * "HASH_ERR", which is then stored and compared like a real hash. getBytes uses the platform
	 * default charset.
	 */
	public static String sha256HashCode(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] digestByte = digest.digest(str.getBytes());
			return String.format("%040x", new BigInteger(1,digestByte));
		} catch(Exception e) {
			return "HASH_ERR";
		}
	}

	/**
	 * Must run after every write to POINT_KEY or ENTITLED_ITEM, or the next dataRestoreCheck will
	 * fail.
	 */
	public static void updateHash(Context context){
		String hash = SyronorBilling.getItemHash(context);

		Editor editor = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(HASH_KEY, hash);
		editor.commit();
	}

	/**
	 * A static synchronized method locks on the class, so spends made through any instance run one
	 * at a time. If the check fails, it returns 0 and stores nothing.
	 */
	protected synchronized static int usePoint(int usePoint, Context context) {
		SyronorBilling.migratePointValue(context);

		boolean isApprove = dataRestoreCheck(context);
		if (!isApprove) {
			return 0;
		}

		SharedPreferences preferences = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE);

		int point = preferences.getInt(POINT_KEY, 0);

		// Subtracting means a positive argument spends and a negative one adds. MAX_POINT is not
		// consulted, and int overflow wraps around.
		point = point - usePoint;
		Editor editor = preferences.edit();
		editor.putInt(POINT_KEY, point);
		editor.commit();

		updateHash(context);

		return point;
	}

	/**
	 * Moves two older stores into POINT_KEY: the integer key "POINT" and an encrypted string under
	 * a fixed key. Each key is removed after it is read. A positive sum replaces POINT_KEY rather
	 * than adding to it, so POINT 50 plus a decrypted 30 stores 80. Finally, if no hash exists
	 * yet, one is created from the current values.
	 */
	protected synchronized static void migratePointValue(Context context) {
		int point = 0;
		SharedPreferences preferences = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		if (preferences.contains("POINT")) {
			point = preferences.getInt("POINT", 0);
			editor.remove("POINT");
			editor.commit();
		}

		if (preferences.contains("G3cRiLpIf8Xfd+WsSOtj9w==")) {
			String encrypted = preferences.getString("G3cRiLpIf8Xfd+WsSOtj9w==", "");
			if(!encrypted.equals("")) {
				// If decryption fails, decrypt returns "Error" and parseInt throws
				// NumberFormatException to the caller. The key is then left in place, because its
				// removal comes after this line.
				point = point + Integer.parseInt(decrypt(encrypted));
			}
			editor.remove("G3cRiLpIf8Xfd+WsSOtj9w==");
			editor.commit();
		}

		if (point > 0) {
			Editor pointEditor = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			pointEditor.putInt(POINT_KEY, point);
			pointEditor.commit();

			SyronorBilling.updateHash(context);

		}

		// The "non" default marks a missing hash, so data that never had a hash gets one from its
		// current values.
		String hash = preferences.getString(HASH_KEY, "non");

		if (hash.equals("non")) {
			SyronorBilling.updateHash(context);
		}
	}

	/**
	 * Returns 0 both when the check fails and when the balance is zero, so the result alone cannot
	 * tell the two apart.
	 */
	public int getPoint() {
		migratePointValue(context);

		boolean isApprove = dataRestoreCheck(context);
		if (!isApprove) {
			return 0;
		}

		SharedPreferences preferences = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE);
		int point = preferences.getInt(POINT_KEY, 0);
		return point;
	}

	/**
	 * Each request method calls this before putting getMarket into its intent. A package name
	 * containing both substrings resolves to SYRONOR, because that test comes first.
	 */
	public void checkMarket() {
		int currentMarket = this.getMarket();
		String pkgName = this.context.getPackageName();
		// AUTO chooses the market by package-name substring. An explicit SYRONOR or AMAZON value is
		// kept, and everything else becomes GOOGLE_PLAY. Because the result is stored, later calls
		// no longer see AUTO.
		if ((currentMarket == MARKET_PACKAGE_AUTO && pkgName.contains("teikoku")) || currentMarket == MARKET_SYRONOR) {
			this.setMarket(MARKET_SYRONOR);
		} else if ((currentMarket == MARKET_PACKAGE_AUTO && pkgName.contains("amazon")) || currentMarket == MARKET_AMAZON) {
			this.setMarket(MARKET_AMAZON);
		} else {
			this.setMarket(MARKET_GOOGLE_PLAY);
		}
	}

	/**
	 * Starts the billing activity with extras for the product ids, the caller context's class name
	 * and the resolved market. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
	 */
	public void requestBilling(String[] product) {
		Log.d(TAG, "requestBillingの最初");
		dialog_rock = false;
		this.checkMarket();

		Intent intent = new Intent(context, SyronorBillingBaseActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("ITEM_ID", product);
		intent.putExtra("CLASS_NAME", context.getClass().getName());
		intent.putExtra("MARKET", this.getMarket());
		context.startActivity(intent);
	}

	/**
	 * The same launch as requestBilling, except that no ITEM_ID extra is set.
	 */
	public void requestRestore() {
		Log.d(TAG,"requestRestore");
		dialog_rock = false;
		this.checkMarket();

		Intent intent = new Intent(context, SyronorBillingBaseActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("CLASS_NAME", context.getClass().getName());
		intent.putExtra("MARKET", this.getMarket());
		context.startActivity(intent);
	}

	/**
	 * Differs from requestRestore by setting dialog_rock to true and adding an APPSTART extra set
	 * to true.
	 */
	public void requestRestoreAppStart() {
		dialog_rock = true;
		this.checkMarket();

		Intent intent = new Intent(context, SyronorBillingBaseActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("CLASS_NAME", context.getClass().getName());
		intent.putExtra("MARKET", this.getMarket());
		intent.putExtra("APPSTART", true);
		context.startActivity(intent);
	}

	public void setEnforceEncrypt(boolean isEncrypt) {
		enforceEncrypt = isEncrypt;
	}

	/**
	 * Stores any int without checking it against the four market constants, then returns the value
	 * read back.
	 */
	public synchronized int setMarket(int market) {
		SharedPreferences preferences = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("MARKET", market);
		editor.commit();

		return preferences.getInt("MARKET", MARKET_PACKAGE_AUTO);
	}

	/**
	 * The transformation "AES" leaves the mode and padding to the provider's defaults. The input
	 * is Base64-decoded with NO_WRAP. On any failure, the stack trace is printed and "Error" is
	 * returned instead of a number.
	 */
	private static String decrypt(String sSrc) {
		try {
			byte[] raw = SECRET_KEY;
			byte[] encrypted = Base64.decode(sSrc.getBytes(), android.util.Base64.NO_WRAP);
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] original = cipher.doFinal(encrypted);
			return new String(original);
		} catch (Exception e) {
			e.printStackTrace();
			return "Error";
		}
	}


	/* 月ごとのポイント情報の取得と加算 */
	static final String MONTHLY_LIMIT = "MONTHLY_LIMIT";
	/**
	 * Key for the point total of the current month, which handleServerTime resets when the month
	 * or year changes. Nothing here compares it with MONTHLY_LIMIT.
	 */
	static final String MONTHLY_POINT = "MONTHLY_POINT";


	protected static int getMonthlyLimit(Context context) {
		return context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(MONTHLY_LIMIT, 0);
	}

	protected static void setMonthlyLimit(int limit, Context context) {
		Editor editor = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(MONTHLY_LIMIT, limit);
		editor.commit();
	}

	public static int getMonthlyPoint(Context context) {
		return context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(MONTHLY_POINT, 0);
	}

	protected static void setMonthlyPoint(int point, Context context) {
		Editor editor = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(MONTHLY_POINT, point);
		editor.commit();
	}

	/**
	 * An unset total reads as 0, so the first call stores the amount itself.
	 */
	protected static void appendMonthlyPoint(int point, Context context) {
		int now = getMonthlyPoint(context);
		setMonthlyPoint(now + point, context);
	}

	/**
	 * Returns true as soon as any listed package appears among the installed applications.
	 */
	protected static boolean checkBlacklistPackage(Context context) {
		String[] blacklist = new String[] {
				"cc.madkite.freedom",
		};

		HashSet<String> installed = getInstalledPackage(context);

		List<String> list = Arrays.asList(blacklist);

		for (String pkg : list) {
			if (installed.contains(pkg)) {
				return true;
			}
		}

		return false;
	}

	protected static boolean getIsDebug(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		return pref.getBoolean("KB_IS_DEBUG", false);
	}

	protected static void setIsDebug(boolean bool, Context context) {
		Editor edit = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();

		edit.putBoolean("KB_IS_DEBUG", bool);
		edit.commit();
	}

	/**
	 * Resets the monthly total when the server date falls in a different month or year from the
	 * last stored server time. The first call compares with time 0, so it resets unless the server
	 * date is in that same month. Both Calendars use the device's default time zone.
	 */
	protected static void handleServerTime(Date date, Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		long last = pref.getLong("SERVER_TIME", 0);

		Calendar lastCal = Calendar.getInstance();
		lastCal.setTime(new Date(last));

		Calendar serverCal = Calendar.getInstance();
		serverCal.setTime(date);

		Editor edit = pref.edit();
		if (lastCal.get(Calendar.MONTH) != serverCal.get(Calendar.MONTH) ||
				lastCal.get(Calendar.YEAR) != serverCal.get(Calendar.YEAR)) {
			setMonthlyPoint(0, context);
		}

		// The server time is stored on every call. handleServerTimePlayPass stores its time only
		// when it resets.
		edit.putLong("SERVER_TIME", date.getTime());
		edit.commit();
	}

	/**
	 * Resources throws when the string is missing, so "" is returned in that case.
	 */
	protected static String getPlayPassUserItem(Context context) {
		Resources res = context.getResources();
		try {
			return res.getString(R.string.kb_playpass_user_item);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns 0 when the integer resource is missing.
	 */
	protected static int getPlayPassUserLimit(Context context) {
		Resources res = context.getResources();
		try {
			return res.getInteger(R.integer.kb_playpass_limit_point);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * True only when the configured item id is in the entitled set and is not empty. The emptiness
	 * test stops a match with the empty element that splitting an empty list adds.
	 */
	public static boolean getPlayPassUse(Context context) {
		boolean use;

		HashSet<String> itemSet = SyronorBilling.getEntitledItem(context);
		use = itemSet.contains(SyronorBilling.getPlayPassUserItem(context)) && !SyronorBilling.getPlayPassUserItem(context).equals("");

		return use;
	}

	/**
	 * Despite the key name, this holds the points accumulated today, not a limit.
	 */
	static final String PLAYPASS_DAY_LIMIT = "PLAYPASS_DAY_LIMIT";

	protected static void setPlayPassDayPoint(int point, Context context) {
		Editor edit = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();

		edit.putInt(PLAYPASS_DAY_LIMIT, point);
		edit.commit();
	}

	public static int getPlayPassDayPoint(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		return pref.getInt(PLAYPASS_DAY_LIMIT, 0);
	}

	protected static void appendPlayPassDayPoint(int point, Context context) {
		int point_now = getPlayPassDayPoint(context);

		setPlayPassDayPoint(point_now + point, context);
	}

	/**
	 * Resets the daily total when the year, month or day of month differs. The stored day time
	 * changes only on a reset, so it keeps the first server time seen that day.
	 */
	protected static void handleServerTimePlayPass(Date date, Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		long last = pref.getLong("SERVER_DAY_TIME", 0);

		Calendar lastCal = Calendar.getInstance();
		lastCal.setTime(new Date(last));

		Calendar serverCal = Calendar.getInstance();
		serverCal.setTime(date);

		if (lastCal.get(Calendar.MONTH) != serverCal.get(Calendar.MONTH) ||
				lastCal.get(Calendar.YEAR) != serverCal.get(Calendar.YEAR) ||
				lastCal.get(Calendar.DAY_OF_MONTH) != serverCal.get(Calendar.DAY_OF_MONTH)	) {
			setPlayPassDayPoint(0, context);
			Editor edit = pref.edit();
			edit.putLong("SERVER_DAY_TIME", date.getTime());
			edit.commit();
		}

	}

	/**
	 * Does the same daily reset as the overload above, but compares with the device clock instead
	 * of a server date.
	 */
	protected static void handleServerTimePlayPass(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE);
		long milliSec = pref.getLong("SERVER_DAY_TIME", 0);

		Calendar beforeday = Calendar.getInstance();
		beforeday.setTimeInMillis(milliSec);
		Calendar today = Calendar.getInstance();

		if (beforeday.get(Calendar.MONTH) != today.get(Calendar.MONTH) ||
				beforeday.get(Calendar.YEAR) != today.get(Calendar.YEAR) ||
				beforeday.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH )) {
			setPlayPassDayPoint(0,context);
			Editor edit = pref.edit();
			edit.putLong("SERVER_DAY_TIME", today.getTimeInMillis());
			edit.commit();
		}

	}

	public static int getOrientation() {
		return orientation;
	}

	/**
	 * Any other value is ignored and the previous orientation is kept.
	 */
	public static void setOrientation(int value) {
		if(value == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
				value == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE  ||
				value == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				) {
		orientation = value;
		}
	}

	public interface SyronorBillingCallback {
		public void onBillingStart();
		public void onBillingSuccess(String item);
		public void onBillingFailed(String message);
		public void onClose();
	}

	/**
	 * Replaces the single static callback used by all instances. Passing null clears it.
	 */
	public static void setCallback(SyronorBillingCallback callback) {
		SyronorBilling.callback = callback;
	}


}
