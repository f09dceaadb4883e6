/*
 * Order categories, each tagged with a distinct integer from 0 to 8 and indexed by that value in a
 * static map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public enum OrderStatus {

    WAIT_TO_PAY_ORDERS(0),
    WAIT_TO_CONFIRM_ORDERS(1),
    PAYED__ORDERS(2),
    REFUND_ORDERS(3),
    ALL_ORDERS(4),
    LOGISTIC_INFO(5),
    WAIT_TO_SHIPMENTS_ORDERS(6),
    WAIT_TO_EVALUATE_ORDERS(7),
    HISTORY_ORDERS(8);

    private OrderStatus(int value){
        this.value = value;
    }

    /**
     * Declared before the static block so that the map exists when the block fills it.
     */
    private static final Map<Integer,OrderStatus> BY_VALUE =
            new HashMap<Integer,OrderStatus>();

    static {
        for (OrderStatus e: values()) {
            BY_VALUE.put(e.getValue(), e);
        }
    }

    private final int value;

    public int getValue() {
        return this.value;
    }
}
