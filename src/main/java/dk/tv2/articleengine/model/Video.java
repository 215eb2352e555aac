/*
 * Holds a video's identifier, image url and title, each set one by one and null until set.
 */
package dk.tv2.articleengine.model;

/**
 * A video as VideoParser reads it from a source element.
 */
public class Video {

    private String identifier;
    private String imageUrl;
    private String title;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
