package unnamed;

/**
 * Receives the result of a device id report.
 */
public interface ResultListener {

    void onResult(CodeInfo codeInfo);
}
