/*
 * An image entry in an introduction, identified by an image id and a display size; equality needs
 * the same entry type, the same id and the same size.
 */
package com.dravanex.checklist.helper.introduction;

public class IntroImage extends IntroItem {
    private int imageId;
    private ImageSize size;

    public IntroImage(int imageId, ImageSize size) {
        this.imageId = imageId;
        this.size = size;
    }

    /**
     * Size tells the display how large to show the image and takes part in equality.
     */
    public enum ImageSize {LARGE, NORMAL, SMALL}

    @Override
    public ItemType getType() {
        return ItemType.IMAGE;
    }

    public int getImageId() {
        return imageId;
    }

    public ImageSize getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        if (!(o instanceof IntroImage)) {
            return false;
        }
        IntroImage other = ((IntroImage) o);
        if (other.getImageId() != this.getImageId()) {
            return false;
        }
        // Enums compare by identity, so the same image id at a different size is unequal.
        if (other.getSize() != this.getSize()) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "EinfuehrungImage " + imageId;
    }
}
