package cn.com.peltevel.fiberhome.model;

import java.io.Serializable;

/**
 * A picture of an album (ImageBucket), by its file path, whether it is selected, and a line of
 * text shown under it in the preview (desc, none unless set). Serializable:
 * the album's list travels as the "imagelist" extra.
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String imagePath;
    public boolean isSelected;
    public String desc;

    public ImageItem(String imagePath, boolean isSelected) {
        this.imagePath = imagePath;
        this.isSelected = isSelected;
    }
}
