/*
 * Describes one offered item. The constructor finds its points by the code's position in
 * kb_item_code. The title starts as the code itself and the price and detail start empty until
 * Play supplies real text.
 */
package game.syronor.billing;

import android.content.Context;
import android.content.res.Resources;

import java.util.Arrays;

/** One item of the purchase screen. Title, price and detail come from Play once it has answered. */
public class SyronorSku {
	public String itemCode;
	public String title;
	public String priceString = "";
	public String itemDetail = "";
	/** True until the inventory or Play lacks the item. */
	public boolean isAvailable = true;
	/** The item's points from R.array.kb_item_point; 0 for an item not in R.array.kb_item_code. */
	public int point;

	public SyronorSku(Context context, String itemCode) {
		this.itemCode = itemCode;
		this.title = itemCode;
		Resources res = context.getResources();
		// kb_item_point is read in parallel with kb_item_code: the code at index 2 gets
		// kb_item_point[2], so both arrays need the same order and length.
		int i = Arrays.asList(res.getStringArray(R.array.kb_item_code)).indexOf(itemCode);
		point = i < 0 ? 0 : res.getIntArray(R.array.kb_item_point)[i];
	}
}
