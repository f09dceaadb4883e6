package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The resources of a book, one per href.
 */
public class ResourceSet {

    private final Map<String, Resource> resources = new LinkedHashMap<String, Resource>();

    public boolean containsByHref(String href) {
        return href != null && resources.containsKey(href);
    }

    /** A resource with the href of one already here replaces it. */
    public void add(Resource resource) {
        resources.put(resource.getHref(), resource);
    }
}
