/*
 * Loads a suite class through a new IsolatedClassLoader made on each call, asking it to resolve
 * the class; subclasses may override createClassLoader.
 */
package unnamed;

public class IsolatedSuiteLoader implements SuiteLoader {

    @Override
    public Class loadSuiteClass(String suiteClassName) throws ClassNotFoundException {
        return createClassLoader().loadClass(suiteClassName, true);
    }

    protected IsolatedClassLoader createClassLoader() {
        return new IsolatedClassLoader();
    }

}
