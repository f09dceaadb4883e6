/*
 * Inserts objects[0] into the context value at the index parsed from objects[1], e.g. "abcd",
 * "XY", "2" give "abXYcd".
 */
package unnamed;

public final class StringInsertOperation implements Operation {

    public final String apply(OperationContext context, Object... objects) {
        try {
            String value = context.getValue();
            String arg = (String) objects[0];
            long pos = Long.valueOf((String) objects[1]);

            // An index past the end appends instead, e.g. "9" gives "abcdXY".
            if (pos > value.length()) {
                return value + arg;
            }

            StringBuffer stringBuffer = new StringBuffer(value);

            return stringBuffer.insert((int) pos, arg).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getValue();
    }
}
