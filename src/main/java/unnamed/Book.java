/*
 * Holds a book's title, author and cover image. It also keeps the cover inside the book's own
 * resource set, so a cover set through setCoverImage is always among its resources.
 */
package unnamed;

import java.io.Serializable;

public class Book implements Serializable {
    private String title;
    private String author;
    private Resource coverImage;
    private ResourceSet resources = new ResourceSet();

    public Book() {
    }

    public Resource getCoverImage() {
        return this.coverImage;
    }

    /**
     * A null cover is ignored and any earlier cover stays in place. A resource whose href is
     * already present is not added again, but it still becomes the cover even when it is a
     * different object.
     */
    public void setCoverImage(Resource coverImage) {
        if (coverImage != null) {
            if (!this.resources.containsByHref(coverImage.getHref())) {
                this.resources.add(coverImage);
            }

            this.coverImage = coverImage;
        }

    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
