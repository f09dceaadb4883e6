/*
 * JUnit case that, when run, fails with its stored message under the given test name.
 */
package unnamed;

import junit.framework.TestCase;

class MessageFailureTest extends TestCase {
    private final String message;

    MessageFailureTest(String name, String message) {
        super(name);
        this.message = message;
    }


    @Override
    protected void runTest() {
        fail(message);
    }

}
