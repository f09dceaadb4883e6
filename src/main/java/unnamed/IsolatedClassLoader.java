/*
 * Class loader that defines its own copy of each class outside java., javax. and android. by
 * reading that class's bytes through the parent's resource lookup. Names under those prefixes go
 * to the parent, and so do classes whose resource is missing or is not a file: URL, such as one
 * inside a jar.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * 重新加载测试类的类加载器：系统和框架的类交给父加载器，其他类每次从类路径重新定义，
 * 这样每次运行都拿到新加载的测试类
 */
public class IsolatedClassLoader extends ClassLoader {

    public IsolatedClassLoader() {
        super(IsolatedClassLoader.class.getClassLoader());
    }

    @Override
    public synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Each name is defined at most once per loader instance, because defining the same name a
        // second time would throw a LinkageError.
        Class<?> c = findLoadedClass(name);
        if (c == null) {
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
                c = getParent().loadClass(name);
            } else {
                c = defineFromClassPath(name);
            }
        }
        if (resolve) {
            resolveClass(c);
        }
        return c;
    }

    private Class<?> defineFromClassPath(String name) throws ClassNotFoundException {
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        // Only class files found directly on disk are redefined here, and everything else is
        // loaded by the parent.
        if (url == null || !"file".equals(url.getProtocol())) {
            return getParent().loadClass(name);
        }
        InputStream in = null;
        try {
            in = url.openStream();
            byte[] bytes = IOUtils.toByteArray(in);
            // Classes that the new class refers to are also loaded through this loader, so they
            // get the same isolation.
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
