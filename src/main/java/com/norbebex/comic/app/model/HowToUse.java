/*
 * Mutable pair of a string image identifier and an int image value; the no-argument constructor
 * leaves them null and 0 until the setters run.
 */
package com.norbebex.comic.app.model;

public class HowToUse {
    private String ImageID;
    private int Image;

    public HowToUse() {
    }

    public HowToUse(String imageID, int image) {
        this.ImageID = imageID;
        this.Image = image;
    }

    public String getImageID() {
        return ImageID;
    }

    public void setImageID(String imageID) {
        this.ImageID = imageID;
    }

    public int getImage() {
        return Image;
    }

    public void setImage(int image) {
        this.Image = image;
    }
}
