/*
 * Applied by ComponentLoader to a tagged component's subtree list, returning the list to keep.
 */
package unnamed;

import java.util.List;

public interface ComponentFilter {

	public List<TradeComponent> filter(List<TradeComponent> components);
	
}
