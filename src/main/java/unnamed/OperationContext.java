/*
 * A Token with an int position that Shift, Reverse and Sub read; it defaults to 0.
 */
package unnamed;

public final class OperationContext extends Token {
    private int position;

    public final int getPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }
}
