/*
 * Connects the Google Play billing wrapper (BillingV3Main) to the hosting billing activity.
 * initializeBilling builds the wrapper over the activity's SKU codes. The wrapper's callbacks fill
 * in SKU prices and titles and flag missing ones, turn purchase results into toasts, success or
 * error calls, and credit granted points and entitled items. startBilling records nowItemCode,
 * which purchaseComplete later matches against the order entries; startRestore clears it, so
 * restore results count as success. serverTimeGet fetches a date string and passes the parsed date
 * to play pass handling, and onDestroy disconnects the client.
 */
package game.syronor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;

import game.syronor.billing.common.http.GetUrlconnect;
import game.syronor.billing.gplay.BillingV3Main;
import game.syronor.billing.gplay.SyronorInventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class GplayBillingObserver extends BillingObserverBase {
	/**
	 * Set only by createBillingMain, so initializeBilling must run before startBilling or
	 * startRestore; it stays null until then, which is why onDestroy checks it.
	 */
	private BillingV3Main billingMain;
	//現在選択しているアイテムコード
	private String nowItemCode = "";
	public  GplayBillingObserver(SyronorBillingBaseActivity activity) {
		super(activity);
	}

	/**
	 * 課金ライブラリ生成 
	 */
	private void createBillingMain() {
		
		// Item codes follow skuList order and become the product IDs the wrapper is built with.
		ArrayList<String> itemList = new ArrayList<String>();
		for (final SyronorSku sk : activity.skuList) {
			itemList.add(sk.itemCode);
		}
		billingMain = new BillingV3Main(activity,getDlResponse() , itemList ) {

			//アイテム購入終了時に呼ばれる.
			@Override
			public void purchaseComplete(List<String> orderList) {
				// Each order entry reads "itemCode:status:points". For example "gem10:OK:50" shows
				// the thanks toast plus "50" between the point unit strings. Any status other than
				// OK becomes the error code. errorCode stays empty, which means success, when nothing
				// matches or when nowItemCode is empty, as after a restore.
				String errorCode = "";
				if(!nowItemCode.equals("")) {
					for (final  String orderStr : orderList) {
						// An OK entry needs three fields, since rets[2] is read; any other status
						// needs only two.
						String[] rets = orderStr.split(":");
						if (rets[0].equals(nowItemCode)) {
							if(rets[1].equals("OK")) {
								String msg = activity.getString(R.string.kb_purchase_thanks);
								String point = rets[2];
								// A points field of "0" shows only the thanks text, with no point
								// suffix.
								if (point != null && !point.equals("0")) {
									String ptstr = activity.pointUnitFront + rets[2] + activity.pointUnit;
									msg = msg + ptstr + " " + activity.getString(R.string.kb_add_point);
								}
								activity.showToast(msg);
							}else {
								errorCode = rets[1];
							}
							break;
						}
					}					 
				}
				// Cleared before reporting so a later callback, such as a restore, cannot match a
				// stale code.
				nowItemCode = "";
				if( errorCode.equals("")) {
					activity.onSuccess("");
				}else {
					activity.handleBillingError(errorCode);
				}

			}
			
			//アイテムをゲット
			@Override
			public void item_Get(  final int pointAdd, final String [] entitledItemCodes,final  String purchasereceipt ,final String [] keyArray ) {
				handleItemGet(pointAdd,	entitledItemCodes ,purchasereceipt,keyArray );
			}
			
			//ビリングがサポートされていない.
			@Override
			public void notBilling() {
				activity.handleBillingError("NOTPAY");
			}
			
			//ビリングがエラー.
			@Override
			public void biillingError(String errorCode) {
				activity.handleBillingError(errorCode);
			}

			@Override
			public void initComplete(SyronorInventory syronorInv,List<ProductDetails> detailList) {
				Log.d("createBillingMain","initComplete");
				// Holds SKUs found both in the game server inventory and in the Play product
				// details, and only once all their fields were read without an exception.
				HashSet<SyronorSku> invSet = new HashSet<SyronorSku>();
				for (final SyronorSku sku : activity.skuList) {
					Log.d("createBillingMain1","id=" + sku.itemCode );
					if( syronorInv.exists(sku.itemCode)) {
						Log.d("createBillingMain2","syronor server OK" );
				        //アイテムがあるか確認　googleplayだけの話
				  		ProductDetails sdetail =null;
						if(  detailList!=null ){
							for (final ProductDetails detail : detailList) {
								// There is no break, so if several details share the ID, the last
								// one wins.
								if (detail.getProductId().equals(sku.itemCode) ) {
									sdetail = detail;
								}
							}
						}
						if(sdetail!=null) {
							Log.d("createBillingMain2", "gplay date OK");
							try {
								// For a product with no one-time offer this call returns null, and
								// the exception is caught. The SKU then stays out of invSet and is
								// flagged unavailable below.
								sku.priceString = sdetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
								sku.title = sdetail.getTitle() ;
								// The lazy pattern removes each parenthesised part, and the next
								// line removes a leftover ")". For example, "A (b (c))" becomes "A
								// )" and then "A ".
								sku.title = sku.title.replaceAll("\\(.+?\\)", "") ;
								sku.title = sku.title.replaceAll("\\)", "") ;
								sku.itemDetail =sdetail.getDescription() ;
								invSet.add(sku);
							} catch (Exception e) {
								e.printStackTrace();



							}
						}
					}
				}
				
				// Every SKU not confirmed above gets isAvailable false; nothing here sets it back
				// to true.
				for (final SyronorSku sku : activity.skuList) {
					if(!invSet.contains(sku)) {
						sku.isAvailable = false;
					}
					
				}
				
				// Posted with runOnUiThread so showBillingList runs on the UI thread, whatever
				// thread delivered initComplete.
				activity.runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
			        	activity.showBillingList();
			        }
				});			
			}
		};
	}

	public void SystemTimeGet(){
		Calendar.getInstance();
	}
	
	/**
	 * ライブラリによりアイテムを得たことが通知された時の処理
	 */
	protected void handleItemGet(  final int pointAdd, final String [] entitledItemCodes,final String receipt, final String [] keyArray ){
		HashSet<String> purchasedCodes = new HashSet<String>();

		purchasedCodes.addAll(Arrays.asList(entitledItemCodes));
		//DLレスポンスを保存
		saveDlResponse( receipt);
		//ポイントを有効に
		SyronorBilling.appendMonthlyPoint(pointAdd, activity);
		// The same pointAdd is credited to the monthly total, the overall total and, while the
		// play pass is in use, the play pass day total.
		SyronorBilling.appendPoint(pointAdd, activity);
		SyronorBilling.appendEntitledItem(entitledItemCodes,activity);
		if (SyronorBilling.getPlayPassUse(activity)) {
			//プレイパス利用中
			SyronorBilling.appendPlayPassDayPoint(pointAdd,activity);
		}
	}
	/**
	 * @see game.syronor.billing.BillingObserverBase#initializeBilling()
	 */
	@Override
	public void initializeBilling() {
		ApplicationInfo app = null;
		try {
			app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(); 
		}
		String key = app.metaData.getString("android.publickey");
		
		createBillingMain();

	}

	/* (非 Javadoc)
	 * @see game.syronor.billing.BillingObserverBase#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
	
	@Override
	public void onResume() {
	}

	/* (非 Javadoc)
	 * @see game.syronor.billing.BillingObserverBase#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (billingMain != null) {
        	billingMain.googlebillingClientDisconnect();
        }
	}

	@Override
	public void startBilling(final String itemCode) {
		// The code is recorded after the purchase starts so purchaseComplete can find its order
		// entry.
		billingMain.start_Billing(itemCode);
		//選択している itemcode
		nowItemCode = itemCode;
	}

	@Override
	public void startRestore() {
		billingMain.start_Restore();
		nowItemCode = "";
	}


	/**
	 * サーバー時刻を得る
	 */
	public void serverTimeGet(){
    	// Kept in a final local so the nested Runnable and request callback can reach the activity
    	// and its application context.
    	final Activity splash = this.activity;

        activity.runOnUiThread(new Runnable(){
        	@Override
        	public void run(){
        		ConnectivityManager cm = (ConnectivityManager)splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        		NetworkInfo info = cm.getActiveNetworkInfo();
        		// A request is made only when there is an active, connected network; otherwise
        		// nothing is sent and no callback follows. The URL comes from a system property,
        		// with a fixed default.
        		if(info != null) {
        			//ネットワーク接続有り
        			if(info.isConnected() == true) {
        				//ネットワーク接続状態
        				//時刻問い合わせ
        				GetUrlconnect cls = new GetUrlconnect(splash, System.getProperty("syronor.billing.dateUrl", "https://www.gamemaker.example/link/get_date.php"),false){
        					@Override
        					public void dataLoad(String resStr){
        						// The response must match "yyyy-MM-dd HH:mm:ss". A parse failure
        						// is only logged, and play pass handling is skipped.
        						Log.d("ServerTime","resStr="+resStr);
        						try{
        							DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        							Date date = dateformat.parse(resStr);
										SyronorBilling.handleServerTimePlayPass( date,splash.getApplicationContext()); 
        						}catch(Exception e){
        							Log.d("ServerTime","e="+e.toString());
        						}
        					}
        				};
        				cls.start();
        				return;
        			}
        		}
        	}
        });
    }
}
