/*
 * Describes a media type through three final fields: a name, the extension used by default, and
 * every extension that counts as this type. The shorter constructors delegate down to the
 * collection form.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public class MediaType implements Serializable {
    private final String name;
    private final String defaultExtension;
    private final Collection<String> extensions;

    public MediaType(String name, String defaultExtension) {
        // The default extension becomes the only known extension, so ("text/css", "css") gives
        // extensions [css].
        this(name, defaultExtension, new String[]{defaultExtension});
    }

    public MediaType(String name, String defaultExtension, String[] extensions) {
        // Arrays.asList returns a fixed-size list backed by the given array, so later writes to
        // that array show through getExtensions.
        this(name, defaultExtension, Arrays.asList(extensions));
    }

    public MediaType(String name, String defaultExtension, Collection<String> extensions) {
        this.name = name;
        this.defaultExtension = defaultExtension;
        this.extensions = extensions;
    }

    public String getName() {
        return this.name;
    }

    public String getDefaultExtension() {
        return this.defaultExtension;
    }

    public Collection<String> getExtensions() {
        return this.extensions;
    }
}
