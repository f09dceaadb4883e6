package unnamed;

/**
 * The media types of an epub's resources, known by their file extension.
 */
public class MediaTypes {

    private static final MediaType[] TYPES = {
            new MediaType("application/xhtml+xml", ".xhtml", new String[] {".htm", ".html", ".xhtml"}),
            new MediaType("application/x-dtbncx+xml", ".ncx"),
            new MediaType("text/css", ".css"),
            new MediaType("image/jpeg", ".jpg", new String[] {".jpg", ".jpeg"}),
            new MediaType("image/png", ".png"),
            new MediaType("image/gif", ".gif"),
            new MediaType("image/svg+xml", ".svg"),
            new MediaType("application/x-truetype-font", ".ttf"),
    };

    /**
     * The type whose extensions end the href, ignoring case; null for an unknown extension.
     */
    public static MediaType determineMediaType(String href) {
        if (href == null) {
            return null;
        }
        String lower = href.toLowerCase();
        for (MediaType type : TYPES) {
            for (String extension : type.getExtensions()) {
                if (lower.endsWith(extension)) {
                    return type;
                }
            }
        }
        return null;
    }
}
