/*
 * Runs Play Billing for one-time products and reports each outcome through hooks meant to be
 * overridden: initComplete, biillingError, item_Get, purchaseComplete and getGplayUserUnlockItem.
 * The constructor connects, loads product details for the given ids, then downloads the app's item
 * list into a SyronorInventory. Its points per product choose consuming (above zero),
 * acknowledging (zero) or NON_PROCESS (below zero). Purchases from the listener or from a restore
 * query are queued and handled one at a time. Each ends in handlePurchaseCallback, and
 * purchaseComplete receives the collected messages once the queue is empty.
 */
package game.syronor.billing.gplay;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import game.syronor.billing.common.http.GetUrlconnect;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

class googleBilling implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    private Activity activity;
    /**
     * Null until the product details query succeeds. Before then getSkuDetails and
     * getGplayItemList find nothing, so billingRequest does nothing.
     */
    private List<ProductDetails> mySkuDetailsList;
    private List<QueryProductDetailsParams.Product> itemList;
    private List<Purchase> userPurchaselist;
    private static final String TAG = "googleBilling";
    // Empty until the item list loads, so a purchase handled before then is reported as
    // "VERIFYERR" and left for a later restore.
    private SyronorInventory syronorInventory = new SyronorInventory("");
    /**
     * Reset to null when a batch starts and created by the first handlePurchaseCallback of that
     * batch; it is handed to purchaseComplete when the batch ends.
     */
    private List<String> purchaseErrMessage;
    /**
     * Non-null while a batch is being handled, which is how handlePurchaseList knows to put a new
     * batch into waitingPurchaseLists instead.
     */
    private Queue<Purchase> purchaseQueue;
    // Batches that arrive while another is being handled, taken in turn after it is reported.
    private final Queue<List<Purchase>> waitingPurchaseLists = new ArrayDeque<>();
    /**
     * Bound to the main looper, so every queued step after the first runs on the main thread,
     * whatever thread the billing callback came from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static final String ITEMS_URL =
    		"https://items.example/app/item/getitemlist.php?";

    private void debugLog(String text){
        Log.d(TAG,text);

    }

    public googleBilling(Activity activity,List<String> itemNumbers){
        debugLog("googleBilling start up0821");
        this.activity = activity;


        /* 商品IDを設定 */
        itemList = new ArrayList<>();
        // Each id becomes an INAPP product, so subscriptions cannot be queried through this list.
        for(int i=0; i<itemNumbers.size(); i++) {
        	itemList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(itemNumbers.get(i))
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        	debugLog("itemList=" + itemNumbers.get(i));
        	}
        
		// With pending purchases enabled, such purchases reach handlePurchase in the PENDING state
		// and are reported without a grant.
		billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Setup is asynchronous, so nothing else happens until the callback below. Any setup or
        // query failure goes through ErrorChenk to biillingError instead of initComplete.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responsecode = billingResult.getResponseCode();
                if (responsecode == BillingClient.BillingResponseCode.OK) {
                    debugLog("billingClient setUp complete!");
                    debugLog("billingClient setUp complete2!");

                    debugLog("itemList=" +itemList.toString());
                                    // QueryProductDetailsのリクエストを実行.
                        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(itemList).build();
    					debugLog("billingClient setUp queryProductDetailsAsync");
    					billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
						@Override
    					public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        				int responseCode = billingResult.getResponseCode();
        				debugLog("onProductDetailsResponse responseCode="+responseCode);
        				if (responseCode == BillingClient.BillingResponseCode.OK) {
        					// Kept for getSkuDetails. The item list download starts only after
        					// this, so initComplete receives both the inventory and these details.
        					mySkuDetailsList = productDetailsList;
        					skuDetailsListLog(mySkuDetailsList);
                            
                            String param = "pname=" + activity.getPackageName();
                            // The system property, when set, replaces the default base. The
                            // package name parameter is appended directly, so the base must
                            // already end where query text can follow.
                            final String itemListUrl = System.getProperty("syronor.billing.itemsUrl", ITEMS_URL) + param;
                            //DL作品取得
                            debugLog("onProductDetailsResponse ITEMS_URL=" + ITEMS_URL);

                            // dataLoad runs on GetUrlconnect's worker thread, so the initComplete
                            // and biillingError calls made from here happen off the main thread.
                            GetUrlconnect conn = new GetUrlconnect(activity,itemListUrl,false){

                                @Override
                                public void dataLoad(String resStr) {
                                    // 通信終了時に実行される処理
                                	debugLog("resStr=" + resStr);

                                    // handlePurchase reads this inventory for every purchase.
                                    syronorInventory = new SyronorInventory(resStr);
                        			if(!syronorInventory.isEmpty()){
                                        //getItemListの読み込みが成功
                                        initComplete(syronorInventory,mySkuDetailsList);
                        			}else{
                        			    //サーバーからの情報を取得できなかった場合
                        		        if (resStr.indexOf("ERR") == -1) resStr = "ACCESSERROR";

                                        // A body without ERR was replaced by ACCESSERROR above. A
                                        // server message containing ERR is therefore passed on as
                                        // is, and any other failed load reports ACCESSERROR.
                                        biillingError(resStr);
                        			}
                                }
                            };
                            conn.start();

        				} else {
        					ErrorChenk(responseCode);
        				}

        			}
    				});
                } else {
                    ErrorChenk(responsecode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                debugLog("billingClient onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Builds "GET_ITEM_LIST:" followed by "id=price," for each requested id that has loaded
     * details, keeping the trailing comma; ids without details are skipped. For ids a and b with
     * only a loaded, this gives the prefix, "a=", a's formatted price and a comma. Before details
     * load, the result is just the prefix.
     */
    public String getGplayItemList(String[] payItems){
        StringBuffer sb = new StringBuffer("GET_ITEM_LIST:");
        if(mySkuDetailsList != null){
            for(int i=0; i<payItems.length; i++){
                ProductDetails sd = getSkuDetails(payItems[i]);
                if(sd != null){
                    sb.append(sd.getProductId()+ "=" + sd.getOneTimePurchaseOfferDetails().getFormattedPrice() + ",");
                }
            }
        }
        return sb.toString();
    }


    //アイテム取得が成功した時に呼ばれる
    public void initComplete(SyronorInventory syronorInventory,List<ProductDetails> mySkuDetailsList) {

	}
    
  //購入完了した時に呼ばれる
    public void item_Get(int p,String dlItem,String err_code) {

	}

    
	private void skuDetailsListLog(List<ProductDetails> SkuDetailsList){
        StringBuffer sb = new StringBuffer("");
        if(SkuDetailsList != null){
        	for (ProductDetails skuDetail : SkuDetailsList) {
                String sku = skuDetail.getProductId();
                String price = skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
                sb.append("Sku="+ sku + " Price="+ price +"\n");
        	}
        }else{
            sb.append("No Sku");
        }
        debugLog("querySkuDetailsAsync complete! : mySkuDetailsList="+sb.toString());
	}
	/**
	 * Codes not listed in ResponseCodeCheck map to null, so biillingError can receive null.
	 */
	public void ErrorChenk(int responsecode){
		String err_code = ResponseCodeCheck(responsecode);
	
		biillingError(err_code);
	}

    //どの場所ででもエラーメッセージとして使ってほしい
    public void biillingError(String err_code) {

	}

 	
 	/**
 	 * Linear search over the loaded details, so if an id appeared twice the later entry would win.
 	 * A null result means the details are not loaded or the id was not returned.
 	 */
 	public ProductDetails getSkuDetails(String sku){
        ProductDetails mySkuDetails = null;

        if (mySkuDetailsList !=null ) {
            for (ProductDetails skuDetail: mySkuDetailsList) {
                if (skuDetail.getProductId().equals(sku)) {
                    mySkuDetails = skuDetail;
                }
            }
        }
        return mySkuDetails;
 	}

    public void purchaseComplete(List<String> errCodeList) {

	}

    public void getGplayUserUnlockItem(List<Purchase> purchaselist){

     }

    /**
     * After this call the client is null, so any call that uses it needs a new googleBilling.
     */
    public void billingClientEndConnection(){
        if (billingClient != null) {
           	billingClient.endConnection();
           	billingClient = null;
       	}
     }

 	/**
 	 * Only opens the Play purchase screen; the result arrives later in onPurchasesUpdated. An id
 	 * without loaded details does nothing and calls no hook, and a failed launch is only logged.
 	 */
 	public void billingRequest(String item){
        debugLog("billingRequest call:itemid="+item);
        ProductDetails skuDetails = getSkuDetails(item);

        if(skuDetails != null){
            final BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).build();

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(productDetailsParams);

            debugLog("skuDetails call:itemid="+item);

            final BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

        	BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        	if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
        		debugLog("billingResult.getResponseCode()="+billingResult.getResponseCode());
        		debugLog("billingResult.getDebugMessage()="+billingResult.getDebugMessage());
    		}
        }
	}

    public void restoreRequest(){
    	restoreRequest("");
    }

    public void restoreRequest(final String saveDlItem){

        // saveDlItem is only logged. The query returns owned INAPP purchases, which for
        // consumables means those not yet consumed.
        debugLog("restoreRequest call:saveDlItem="+saveDlItem);
        /* 購入済みのアイテムがあるか問い合わせる */
        
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
			  @Override
			  public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
			        int responsecode = billingResult.getResponseCode();
			        if (responsecode == BillingClient.BillingResponseCode.OK) {
			        	
			        	
			        	// Copied so getGplayUserUnlockItem may remove entries it handles itself.
			        	// Whatever remains is processed, and an empty list reports NOTPAY.
			        	List<Purchase> purchases = new ArrayList(purchaseList);
			            if (!(purchases.isEmpty())) {
			                getGplayUserUnlockItem(purchases);
    		        		//getGplayUserUnlockItemの処理後もリストが残っていれば購入処理を行う
    		        		if (!(purchases.isEmpty())) {
				                userPurchaselist = new ArrayList<>(purchases);
    	                        handlePurchaseList(userPurchaselist);
                            }else{
                            	biillingError("NOTPAY");
                            }

			            } else {
                             biillingError("NOTPAY");
			            }
			        } else {
			            ErrorChenk(responsecode);
			        }
			  }
			  
			});
        
        }

    //ここでアイテムを２回以上呼ぶことを想定設計（アーカイブ）
    public void handlePurchaseList(List<Purchase> purchaseList){
        // If a batch is already in progress, this one waits; handlePurchaseQueueCheck starts it
        // once the current batch is reported.
        if(purchaseQueue != null){
            waitingPurchaseLists.add(purchaseList);
            return;
        }
        purchaseQueue = getQueuePurchaseList(purchaseList);

        purchaseErrMessage = null;
        handlePurchaseQueueCheck(purchaseQueue);
    }

    
    public void handlePurchaseQueueCheck(Queue<Purchase> queue){
        // Each call takes exactly one purchase. The next call comes through
        // handlePurchaseCallback, so purchases are handled strictly one after another.
        Purchase purchase = queue.poll();

        if(purchase != null ){
            handlePurchase(purchase);

        }else{
        	// Clearing purchaseQueue before purchaseComplete marks the batch finished, so a batch
        	// passed in from that hook starts at once instead of waiting. A batch with no
        	// purchases reaches this point straight away, with purchaseErrMessage still null.
        	purchaseQueue = null;
        	purchaseComplete(purchaseErrMessage);
        	List<Purchase> waiting = waitingPurchaseLists.poll();
        	if(waiting != null){
        		handlePurchaseList(waiting);
        	}
        }
    }
    
    /**
     * Appends "sku:code:points" for each handled purchase. For example, it adds "coin:OK:100" when
     * the inventory gives coin 100 points, or "coin:null:100" when ResponseCodeCheck had no name
     * for the code.
     */
    public void handlePurchaseCallback(String skuID,String err_code){
    	if(purchaseErrMessage == null){
    		purchaseErrMessage = new ArrayList<String>();
    	}
    	purchaseErrMessage.add(skuID+":"+err_code+":"+syronorInventory.getConsumablePoint(skuID));

        // Posting with no delay lets the current callback return before the next purchase starts,
        // instead of nesting one handlePurchase inside another.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        handlePurchaseQueueCheck(purchaseQueue);
                    }
                }, 0);

    }



    /**
     * ArrayDeque keeps the list order, so purchases are handled and reported in the order they
     * were received.
     */
    private Queue<Purchase> getQueuePurchaseList(List<Purchase> purchaseList){
        Queue<Purchase> queue = new ArrayDeque<>();
        for (Purchase rawPurchase : purchaseList) {
            queue.add(rawPurchase);
        }
        return queue;    	
    }

    //購入ハンドラ
	public void handlePurchase(final Purchase purchase){
        
		//自分が取り扱うアイテムかチェック
        if(!syronorInventory.exists(purchase.getProducts().get(0))) {
            //ItemIDが自分のコンテンツが取り扱う者と関係なかった場合
            Log.d(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            // Only the first product id of the purchase is checked and used below. A purchase
            // whose id the inventory does not list is skipped without being consumed or
            // acknowledged.
            handlePurchaseCallback(purchase.getSkus().get(0),"VERIFYERR");
            return;
        }
        debugLog(purchase.getProducts().get(0));
        
    	//署名をチェック
    	if(!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            // A purchase whose signature does not verify is reported as ERR and is neither
            // consumed nor acknowledged.
            debugLog("Not purchase id");
            handlePurchaseCallback(purchase.getSkus().get(0),"ERR");

            return;
    	}

        // purchase.purchaseStateをチェック
        // 0:UNSPECIFIED_STATE 1:PURCHASED 2:PENDING
        
        int purchaseState = purchase.getPurchaseState();
        debugLog("purchase.itemid="+ purchase.getProducts().get(0) +":Token="+purchase.getPurchaseToken());
    	// Only PURCHASED leads to a grant. PENDING and UNSPECIFIED_STATE are reported by name, and
    	// the purchase is left as it is.
    	if(purchaseState == Purchase.PurchaseState.PURCHASED) {
            // 課金済みの場合は処理を行う
            int consumePoint = syronorInventory.getConsumablePoint(purchase.getProducts().get(0));

            // Positive points mean consume and grant those points, and zero means acknowledge and
            // grant the id. A negative value reports NON_PROCESS with no grant.
            if(consumePoint > 0){
                //消費型の場合
                // Create a new ConsumeParams object.
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // Do the consumption.
                debugLog("consumeAsync");
                billingClient.consumeAsync(consumeParams,new ConsumeResponseSkuListener(purchase.getProducts().get(0)){

                	@Override
					public void onConsumeResponse(BillingResult billingResult,String skuId,final String token) {
                		debugLog("onConsumeResponse:"+skuId+":token="+token);
                		int responsecode = billingResult.getResponseCode();
                		if(responsecode == BillingClient.BillingResponseCode.OK) {
                			// Points are granted only on a successful consume, but
                			// handlePurchaseCallback runs either way so the queue keeps moving; a
                			// failed consume is reported by its mapped code.
                			item_Get(syronorInventory.getConsumablePoint(skuId),"","");
                		}
                		handlePurchaseCallback(skuId,ResponseCodeCheck(responsecode));
					}
                });

            }else if(syronorInventory.getConsumablePoint(purchase.getSkus().get(0))==0){

                //非消費型の場合は承認する
                debugLog("acknowledgePurchase");
                // An already acknowledged purchase is passed to item_Get without a request and
                // reported as OK, so a restore passes every owned non-consumable to item_Get.
                if(!purchase.isAcknowledged()){
                	debugLog("購入が非承認");
	                AcknowledgePurchaseParams acknowledgepurchase =
	                        AcknowledgePurchaseParams.newBuilder()
	                                .setPurchaseToken(purchase.getPurchaseToken())
	                                .build();
	
	                billingClient.acknowledgePurchase(acknowledgepurchase,new AcknowledgePurchaseResponseSkuIDListener(purchase.getSkus().get(0)){
	
	            		@Override
	                    public void onAcknowledgePurchaseResponse(BillingResult billingResult,String skuId) {
	                		debugLog("onAcknowledgePurchaseResponse:"+skuId);
	                		int responsecode = billingResult.getResponseCode();
	                		if(responsecode == BillingClient.BillingResponseCode.OK) {
	                			item_Get(0,skuId,"");
	                		}
	                		handlePurchaseCallback(skuId,ResponseCodeCheck(responsecode));
	            		}
	                });

                }else{
                	item_Get(0, purchase.getSkus().get(0),"");
                	handlePurchaseCallback(purchase.getSkus().get(0),"OK");
               	}
            }else{
            	//プロセスなし
            	handlePurchaseCallback(purchase.getSkus().get(0),"NON_PROCESS");
            }


    	}else if(purchaseState == Purchase.PurchaseState.PENDING){
            debugLog("PENDING");
            handlePurchaseCallback(purchase.getSkus().get(0),"PENDING");
        }else if(purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE){
    		debugLog("UNSPECIFIED_STATE");
    		handlePurchaseCallback(purchase.getSkus().get(0),"UNSPECIFIED_STATE");
    	}
    }
	
	@Override
	 public void onPurchasesUpdated(BillingResult billingResult,List<Purchase> purchases){
        debugLog("onPurchasesUpdated call");
    	int responsecode = billingResult.getResponseCode();
    	// A purchase update with a non-OK code, such as a user cancel, becomes a biillingError
    	// call with the mapped code, for example BILLINGERROR_USER_CANCELED.
    	if(responsecode == BillingClient.BillingResponseCode.OK && purchases != null) {
        		handlePurchaseList(purchases);//アイテム処理系
    	}else {
    		ErrorChenk(responsecode);

    	}
     	
    }


	/**
	 * Reads the public key from the application meta-data entry android.publickey and passes it,
	 * with the purchase JSON and signature, to Security.verifyPurchase. If the package lookup
	 * fails, the key keeps its initial value.
	 */
	private boolean verifyValidSignature(String signedData, String signature){
		String base64Key="";
    	
    	try {
    		PackageManager manager = activity.getPackageManager();
    		ApplicationInfo info = manager.getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA);
    		base64Key = info.metaData.getString("android.publickey");
    		
    	}catch(PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}

        return Security.verifyPurchase(base64Key, signedData, signature);
    }
	/**
	 * Maps a billing response code to the string used in error callbacks and purchase messages.
	 * ERROR and DEVELOPER_ERROR share one name, SERVICE_UNAVAILABLE and SERVICE_DISCONNECTED share
	 * another, and any code not listed returns null.
	 */
	public String ResponseCodeCheck(int response_code) {
		String err_code = null;
    	
    	switch(response_code) {
    	
    		case BillingClient.BillingResponseCode.OK :
    			err_code = "OK";
    			break;
    			
    		case BillingClient.BillingResponseCode.USER_CANCELED :
    			err_code = "BILLINGERROR_USER_CANCELED";
    			break;
    			
    		case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED :
    			err_code = "BILLINGERROR_ITEM_ALREADY_OWNED";
    			break;
    			
    		case BillingClient.BillingResponseCode.ITEM_NOT_OWNED :
    			err_code = "BILLINGERROR_ITEM_NOT_OWNED";
    			break;
    			
    			
    		case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED :
    			err_code = "BILLINGERROR_NOTSUPPORTED";
    			break;
    			
    		case BillingClient.BillingResponseCode.ERROR :
    		case BillingClient.BillingResponseCode.DEVELOPER_ERROR :
    			err_code = "BILLINGERRORNOT_SERVER";
    			break;
    			
    		case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE :
    			err_code = "BILLINGERROR_RESULT_ITEM_UNAVAILABLE";
    			break;
    			
    		case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE :
    			err_code = "BILLINGERROR_RESULT_BILLING_UNAVAILABLE";
    			break;
    			
    		case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE :
    		case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ://購入処理を呼ぶ前にbillingclientがなければ呼ばない
    			err_code = "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE";
    			break;
    			
    		default:
    			err_code = null;
    			break;
    	}
    	
    	return err_code;
    }
}
