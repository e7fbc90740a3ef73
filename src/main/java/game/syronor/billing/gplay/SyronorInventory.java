/*
 * Parses the item server's reply into a map from item code to points, which the purchase side
 * queries for whether an item exists and whether it is consumable.
 */
package game.syronor.billing.gplay;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The item list from the item server: comma-separated "itemCode=points" pairs, e.g.
 * "gem100=100,unlock_all=0". Points above 0 mark a consumable, 0 a non-consumable. A body that is no
 * such list (empty, "ERR…") gives an empty inventory.
 */
public class SyronorInventory {
	/**
	 * Codes are word characters and dots, and points have at most nine digits, so parseInt can
	 * never overflow.
	 */
	private static final Pattern PAIR = Pattern.compile("([\\w.]+)=(\\d{1,9})");
	private final Map<String, Integer> points = new HashMap<>();

	public SyronorInventory(String body) {
		// String.valueOf turns null into "null", which fails the pattern and leaves the map empty.
		// Example: "gem100=100, unlock_all=0" is trimmed pair by pair and stores both entries; a
		// repeated code keeps its last value.
		for (String pair : String.valueOf(body).split(",")) {
			Matcher m = PAIR.matcher(pair.trim());
			if (!m.matches()) {
				// One bad pair discards every pair read so far, so a partial reply never looks
				// like a valid list.
				points.clear();
				return;
			}
			points.put(m.group(1), Integer.parseInt(m.group(2)));
		}
	}

	public boolean isEmpty() {
		return points.isEmpty();
	}

	public boolean exists(String itemCode) {
		return points.containsKey(itemCode);
	}

	/** The points of a consumable, 0 for a non-consumable, -1 for an item not in the list. */
	public int getConsumablePoint(String itemCode) {
		// getOrDefault gives -1 for an unknown code, keeping it apart from a non-consumable's 0.
		return points.getOrDefault(itemCode, -1);
	}
}
