package unnamed;

import java.io.Serializable;

/**
 * An entry of an order from the order list, such as one of the order's buttons, known by its name.
 */
public class OrderButton implements Serializable {

	private static final long serialVersionUID = 4915406329361783216L;

	private String name;

	public String getName() {
		return name;
	}
}
