/*
 * A plain holder filled by LocalMediaLoader. Name and path identify the folder, and firstImagePath
 * is its cover. imageNum is kept apart from images, so whoever adds to images must raise the count
 * as well.
 */
package cn.com.peltevel.fiberhome.moudle.me.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of local pictures (or videos): its name, path, cover and items.
 */
public class LocalMediaFolder {
    private String name;
    private String path;
    private String firstImagePath;
    private int imageNum;
    /**
     * Starts as an empty list so loaders can add to it without a null check; setImages replaces
     * the list reference.
     */
    private List<LocalMedia> images = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public List<LocalMedia> getImages() {
        return images;
    }

    public void setImages(List<LocalMedia> images) {
        this.images = images;
    }
}
