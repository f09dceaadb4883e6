/*
 * Payment actions, each tagged with a fixed integer code from 0 to 2, read through getValue.
 */
package unnamed;

public enum PayAction {

	PAY(0),
	CONFIRM_RECEIVE(1),
	FRIEND_HELP_PAY(2);
	
	private final int value;

    private PayAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
