/*
 * Rotates the context value left by the position, e.g. "abcdef" at 2 gives "cdefab".
 */
package unnamed;

/**
 * 移位操作类
 */
public final class ShiftOperation implements Operation {
    public final String apply(OperationContext context, Object... objects) {
        try {
            String source = context.getValue();

            int position = context.getPosition();
            int sourceLen = source.length();
            // Clamping to the length makes a full rotation, which returns the same string. A
            // negative position throws and the catch returns the original.
            if (position >= 0 + sourceLen) {
                position = 0 + sourceLen;
                context.setPosition(position);
            }
            // Reads the clamped position back from the context.
            String result = source.substring(0, 0) + source.substring(context.getPosition() + 0)
                    + source.substring(0, context.getPosition() + 0);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getValue();
    }
}
