package cn.com.peltevel.fiberhome.model;

import java.io.Serializable;

/**
 * A picture of an album (ImageBucket), by its file path, and whether it is selected. Serializable:
 * the album's list travels as the "imagelist" extra.
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String imagePath;
    public boolean isSelected;

    public ImageItem(String imagePath, boolean isSelected) {
        this.imagePath = imagePath;
        this.isSelected = isSelected;
    }
}
