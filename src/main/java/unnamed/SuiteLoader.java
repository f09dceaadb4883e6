/*
 * Strategy for turning a suite class name into a Class, throwing ClassNotFoundException on
 * failure.
 */
package unnamed;

public interface SuiteLoader {
    public Class loadSuiteClass(String suiteClassName) throws ClassNotFoundException;
}
