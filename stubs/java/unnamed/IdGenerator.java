// Stand-in for the Weibo SDK's id helper: a new unique id for a shared object.
package unnamed;

import java.util.UUID;

public class IdGenerator {

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
