package cn.com.peltevel.fiberhome.model;

/**
 * A picture on the device, by its file path, and whether the picker has it selected.
 */
public class Image {
    private String path;
    public boolean isSelected;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
