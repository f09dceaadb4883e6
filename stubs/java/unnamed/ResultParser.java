// Stand-in for the payment plugin's result helper: turns the plugin's result string,
// "resultStatus={...};memo={...};result={...}", into the text shown to the user.
package unnamed;

public class ResultParser {

    /**
     * The memo part of the result, or the whole result when it has no memo.
     */
    public static String parse(String result) {
        if (result == null) {
            return "";
        }
        int start = result.indexOf("memo={");
        if (start < 0) {
            return result;
        }
        start += "memo={".length();
        int end = result.indexOf('}', start);
        return end < 0 ? result.substring(start) : result.substring(start, end);
    }
}
