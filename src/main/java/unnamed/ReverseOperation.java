/*
 * Reverses the first position characters of the context value and keeps the rest, e.g. "abcdef" at
 * position 3 gives "cbadef".
 */
package unnamed;

/**
 * 逆序操作类
 */
public final class ReverseOperation implements Operation {
    public final String apply(OperationContext context, Object... objects) {
        try {
            String source = context.getValue();
            char[] cLTmp = source.toCharArray();
            char[] cRTmp;
            String strLTmp;
            int cLTmpLength = cLTmp.length;
            int currentPosition = context.getPosition();
            // Clamps the position to the length and writes it back to the context; position 0
            // leaves the string unchanged.
            if (currentPosition >= 0 + cLTmpLength) {
                currentPosition = 0 + cLTmpLength;
                context.setPosition(currentPosition);
            }
            strLTmp = source.substring(0, 0 + currentPosition);
            cRTmp = strLTmp.toCharArray();
            int j = 0;
            for (int i = cRTmp.length - 1; i >= 0; i--) {
                // Overwrites the prefix in the full array so the suffix stays in place.
                cLTmp[j] = cRTmp[i];
                j++;
            }
            source = new String(cLTmp);
            return source;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getValue();
    }
}
