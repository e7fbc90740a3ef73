/*
 * Wraps googleBilling for the app screen and exposes hooks meant to be overridden. The constructor
 * builds googleBilling with the product ids and forwards its init, error, grant and completion
 * callbacks to initComplete, biillingError, pay_result and purchaseComplete here. A caller
 * subclasses this class, overrides those hooks and item_Get, then calls start_Billing or
 * start_Restore, and calls googlebillingClientDisconnect when done. Grants pass through
 * pay_result, which compares the granted ids with dlContent and either resets the saved state
 * through savePreData or hands split arrays to item_Get.
 */
package game.syronor.billing.gplay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import game.syronor.billing.SyronorBilling;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************
 * このクラスへの呼び出しは４段階
 * １：クラスのインスタンス化 この時点でアイテムのロードをする
 * ２：課金開始のメソッド(start_Billing)
 * ３：復帰（上記の課金が成功した後）した時に普通処理（バックをクリアする）を行う
 * ４：クラスのインスタンス化 削除
 *******************************************************************/

public class BillingV3Main {

	public googleBilling googleBilling;
	static final String TAG = "BillingV3Main";
	
	private Activity act;
	private String dlContent;
	private String item = "";
	private String pacName;
	private List<String> app_itemlist;
	private boolean http_flag;
	

	public BillingV3Main(Activity act,String dlContent,List<String> list) {
			this.act= act; 
			http_flag = true;
			this.dlContent = dlContent;
			app_itemlist = new ArrayList(list);
			pacName = act.getPackageName();
			googleBilling = new googleBilling(act,app_itemlist){
				//メイン画面に付与アイテムのリストをコールバック
				@Override
				public void initComplete(SyronorInventory syronorInventory,List<ProductDetails> mySkuDetailsList) {
					//ここを上書きすればアイテム成功状況を使えます
					BillingV3Main.this.init(syronorInventory, mySkuDetailsList);
				}

				@Override
				public void getGplayUserUnlockItem(List<Purchase> purchaselist) {
					Log.i(TAG,"getGplayUserUnlockItem");
					
					//課金状況をクリアしたが一応残しておく
					SyronorBilling.clearEntitledItem(act.getApplicationContext());
					
					//商品の初期化
					BillingV3Main.this.dlContent = "";
					for(int i =0 ;i < purchaselist.size();i++) {
						Purchase p = purchaselist.get(i);
					}
					

				}

				//後は課金処理の結果
				@Override
				public void biillingError(String err_code) {
					
					Log.d("v3 biillingError", "err_code=" + err_code);
					BillingV3Main.this.Error(err_code);
				}

				@Override
				public void item_Get(int price_re,String dlItem,String consume_result) {
					//ここを上書きすればアイテム成功状況を使えます
					Log.d("item_Get", "dlitem=" + dlItem);
					
					// googleBilling passes the points with an empty id for a consumed item, and
					// zero points with the product id for an acknowledged one. pay_result
					// therefore sees either p above zero or a non-empty dlItem.
					pay_result(price_re,dlItem,consume_result);
					
				}
				
				@Override
				public void purchaseComplete(List<String> errMessageList) {
					//ここを上書きすればアイテム成功状況を使えます
					Log.i(TAG,"purchaseComplete");
					for(String code: errMessageList) {
						Log.i(TAG,code);
					}
					Complete(errMessageList);
				}
				
			};
	}


 	/**
 	 * 課金処理呼び出し
 	 * 
 	 * @param itemId：課金用アイテムID
 	 */
	public void start_Billing(String itemId) {

		item = itemId;
		googleBilling.billingRequest(itemId);
		
	}

	public void start_Restore() {
		googleBilling.restoreRequest();
	}

	public void googlebillingClientDisconnect() {
		if (googleBilling != null) {
			googleBilling.billingClientEndConnection();
		}
	}

	/**
	 * 課金情報を初期化(課金処理を行わなかった)
	 */
	public void not()
	{
		notBilling();
	}
	
	
	public void notBilling()
    {
    	// Calls savChackFlag(false) and savBackClear on a savePreData for this package; item_Get
    	// does the same after a grant.
    	savePreData spd = new savePreData(act,pacName);
		spd.savChackFlag(false);
		spd.savBackClear();
    }
	
	 public void init(SyronorInventory syronorInventory,List<ProductDetails> mySkuDetailsList) {
		
		 initComplete(syronorInventory,mySkuDetailsList);

	}

    public void initComplete(SyronorInventory syronorInventory,List<ProductDetails> mySkuDetailsList) {
 
	}
	
	 public String getGplayItemList(String[] systemItems) {
		return googleBilling.getGplayItemList(systemItems);
	}


	public void Error(String err_code) {
		biillingError(err_code);
	}

	public void Complete(List<String> errMessageList) {
		purchaseComplete(errMessageList);
	}
	
	
	public void biillingError(String err_code) {
		
	}
	
	public void purchaseComplete(List<String> errMessageList) {
		
	}
	
	/**
	 * サービスかされる前に処理されるべきメソッドを呼ぶ
	 * 
	 * 	@note 基本ここでの処理は行わない
	 * 
	 * */
	public void payInfo() {
		
	}

	/**
	 * 通信エラー
	 * 
	 * */
	public void payInfo_error(String err_code) {
		
		http_flag = true;
		biillingError(err_code);
	}
	
	public void get(int p,String[] dlitem,String err_code,String[] itemNumbers) {
		//ユーザーが処理を上書きすべきメソッド
		item_Get(p,dlitem,err_code,itemNumbers);
	}
	
	/* 課金完了後の共通処理を記述 */
	// price:ポイントの算出用データ
	// dlItem：アイテム付与用
	// consume_result：消費処理の結果
	public void item_Get(int price,String[] dlItem,String consume_result,String[] itemNumbers) {
		
		
		//復活処理
		savePreData spd = new savePreData(act,pacName);
		spd.savChackFlag(false);
		spd.savBackClear();
		
		
	}
	
	//DLコンテンツがあればそのまま処理する（課金処理はなし走行のみ）
	public void pay_result() {
		//復活処理
		savePreData spd = new savePreData(act,pacName);
		// Replays a saved backup string without a purchase. Comma-separated entries containing "="
		// add the integer after it to p, and the other entries are rejoined as the item list. For
		// "A,pt=30,B,x=5" this gives p = 35 and dlItem "A,B"; an entry such as "pt=abc" adds 0.
		String backData = spd.resBackup();
		
		String[] errinfo = backData.split(",", 0);
		
		//エラー用のフラグも兼ねる
		int p = 0;
		String dlItem = "";
		String[] errinfthis = null;
		for(int i = 0;i < errinfo.length;i++) {
			
			if(errinfo[i].indexOf("=") != -1) {
				//エラーコードが入っている場合
				errinfthis = errinfo[i].split("=", 0);
				int to = 0;
				try { to=Integer.parseInt(errinfthis[1]) ;} catch (NumberFormatException e) {} ;
				p = p + to;
			}else {
				//アイテムコードを取っておきたいという場合
				if(dlItem.equals("")) dlItem = dlItem + errinfo[i];
				else dlItem = dlItem + "," + errinfo[i];
				
			}
		}
		pay_result(p,dlItem,"");
	}
	
/* 課金完了後の共通処理を記述 */
public void pay_result(int p,String dlItem,String err_code) {
	
	//課金エラーの場合は処理を行わない
	if(p == 0 && (dlItemCheck(dlContent,dlItem)) && err_code.equals("")) {
		// Reached only when no points were granted, every id in dlItem is already in dlContent (or
		// dlItem is empty) and err_code is empty. Nothing new is owed in that case, so the saved
		// state is just reset.
		notBilling();
	}else {
		// Remembering the ids sends a later grant of the same ids with zero points to notBilling.
		// The full dlItem string is passed as item_Get's consume_result argument, and err_code
		// split on commas becomes itemNumbers.
		dlContent = dlItem;
		String[] systemItems = dlItem.split(",", 0);
		String[] itemNumbers = err_code.split(",", 0);

		http_flag = true;
		item_Get(p,systemItems, dlItem, itemNumbers);
	}
	
   }
 
 //errCode：エラーコードを取得
 public int payPoint_re(String errCode){
	 // Parses errCode as an integer; anything non-numeric returns -1. For example, "12" gives 12
	 // and "abc" gives -1.
	 int err_point = -1;
	 try { err_point=Integer.parseInt(errCode) ;} catch (NumberFormatException e) {
		 err_point = -1;
	 } ;
	 return err_point;
 }	
 
 /**
  * When chackItems is null or empty the result is true. When saveDlItem is null or empty but
  * chackItems is not, the result is false. Otherwise each non-empty id is compared with the
  * non-empty saved ids, and the first id that matches none of them ends the scan with false. With
  * saved "A,B", checking "B" gives true, while "B,C" gives false because C matches neither A nor
  * B.
  */
 public boolean dlItemCheck(String saveDlItem,String chackItems) {
	 //アイテム違い系：保存されてあるのと違う場合ない場合
	 boolean itemflag = true;
		
	 if(chackItems != null && !chackItems.equals("")) {		 
		 	if(saveDlItem != null && !saveDlItem.equals("")) {
		 		//前セーブがされていた場合
		 		String[] saveItemarray = saveDlItem.split(",", 0);
		 		String[] chackItemsarray = chackItems.split(",", 0);
		 		
		 		for(String chackItem:chackItemsarray) {
		 			if(!chackItem.equals("")) {
				 		//2重取得はしない
				 		for(String saveItem:saveItemarray) {
				 			if(!saveItem.equals("")) {
				 				if(chackItem.equals(saveItem)) {//問題なし
				 					itemflag = true;
				 					break;
				 				}else {
				 					//リストされてある商品と合わない場合
				 					itemflag = false;
				 				}
				 			}
				 		}
				 		// The first unmatched id ends the scan, so one new id is enough to return
				 		// false.
				 		if(!itemflag)break;
			 		}else {
			 			itemflag = true;
			 		}
		 		}
		 	}else {
		 		itemflag = false;
		 	}
	}
	 
	 return itemflag;
 }

}
