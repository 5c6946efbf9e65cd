/*
 * Serializable catalog entry holding an id, url, description and view, vote and comment counts,
 * with public mutable fields.
 */
package cn.com.peltevel.fiberhome.moudle.magazine;

import java.io.Serializable;

public class MyCatalog implements Serializable {

    public String id;
    public String url;
    public String desc;
    public int viewcount;
    public String votecount;
    public String commentcount;

    public MyCatalog(String id, String url, String desc, int viewcount, String votecount, String commentcount) {
        this.id = id;
        this.url = url;
        this.desc = desc;
        this.viewcount = viewcount;
        this.votecount = votecount;
        this.commentcount = commentcount;
    }
    /**
     * The short constructor leaves viewcount at 0 and votecount and commentcount at null.
     */
    public MyCatalog(String id, String url, String desc) {
        this.id = id;
        this.url = url;
        this.desc = desc;
    }
}
