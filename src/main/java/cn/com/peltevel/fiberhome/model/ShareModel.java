package cn.com.peltevel.fiberhome.model;

import java.io.Serializable;

/**
 * What is shared: title, text, link and picture for outside apps, and quanziModel for sharing
 * into a circle chat.
 */
public class ShareModel implements Serializable {

    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private String imagePath;
    public QuanziShareModel quanziModel;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The shared object as a circle message: its kind (targetType/targetSubType), id and the
     * card's title, digest and picture.
     */
    public static class QuanziShareModel implements Serializable {
        public int targetType;
        public int targetSubType;
        public String targetId;
        public String targetCategory;
        public String id;
        public String answerId;
        public String title;
        public String digest;
        public String imageUrl;
        public String detailurl;
        public String url;
        public String content;
        public boolean canshare;
        public boolean isAtlas;
        public String orgid;
        public String columnid;
    }
}
