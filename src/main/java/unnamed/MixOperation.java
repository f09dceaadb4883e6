/*
 * Interleaves the context value with the string in objects[0] one character at a time, then
 * appends the rest of the longer one, e.g. "abc" and "12345" give "a1b2c345".
 */
package unnamed;

/**
 * Mix操作类
 */
public final class MixOperation implements Operation {
    public final String apply(OperationContext context, Object... objects) {
        // Both strings must be non-null; nothing here catches exceptions.
        char[] firstArray = context.getValue().toCharArray();
        char[] secondArray = ((String) objects[0]).toCharArray();
        StringBuilder mergeString = new StringBuilder();

        int firstLen = firstArray.length;
        int secondLen = secondArray.length;
        int loopLen = firstLen > secondLen ? secondLen : firstLen;
        for (int i = 0; i < loopLen; i++) {
            mergeString.append(firstArray[i]);
            mergeString.append(secondArray[i]);
        }

        // Equal lengths take the else branch and append an empty remainder.
        if (firstLen > secondLen) {
            mergeString.append(context.getValue().substring(loopLen));
        } else {
            mergeString.append(((String) objects[0]).substring(loopLen));
        }

        return mergeString.toString();
    }
}
