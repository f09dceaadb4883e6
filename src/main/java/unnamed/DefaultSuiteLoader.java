/*
 * Loads a suite class by name through Class.forName, which also initializes the class.
 */
package unnamed;

public class DefaultSuiteLoader implements SuiteLoader {

    @Override
    public Class loadSuiteClass(String suiteClassName) throws ClassNotFoundException {
        return Class.forName(suiteClassName);
    }

}
