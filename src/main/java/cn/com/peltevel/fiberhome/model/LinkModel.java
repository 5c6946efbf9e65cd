/*
 * Serializable link preview holding a URL with image, title and digest fields, where type takes
 * one of the LINK_TYPE_ codes from 0 to 4.
 */
package cn.com.peltevel.fiberhome.model;

import java.io.Serializable;

public class  LinkModel implements Serializable {
    public static final int LINK_TYPE_NONE       = 0;
    public static final int LINK_TYPE_PIC        = 1;
    public static final int LINK_TYPE_TITLE_PIC  = 2;
    public static final int LINK_TYPE_TITLE_DIGEST = 3;
    public static final int LINK_TYPE_ALL = 4;

    public int    type;
    public String url;
    public String imageUrl;
    public String title;
    public String digest;
}
