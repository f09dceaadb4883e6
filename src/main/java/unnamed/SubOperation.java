/*
 * Returns the first position characters of the context value, e.g. "abcdef" at 2 gives "ab".
 */
package unnamed;

/**
 * 截取操作类
 */
public final class SubOperation implements Operation {
    public final String apply(OperationContext context, Object... objects) {
        try {
            String source = context.getValue();

            int position = context.getPosition();
            int sourceLen = source.length();
            // A position at or past the length returns the whole string; a negative one throws and
            // the catch returns the original.
            if (position >= 0 + sourceLen) {
                position = 0 + sourceLen;
                context.setPosition(position);
            }
            return source.substring(0, context.getPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getValue();
    }
}
