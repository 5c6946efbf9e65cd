/*
 * Carries the data for one special danmaku row. The type, set through the inherited model, picks
 * which DanmakuAdapter layout and which filling branch are used.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.danmaku.special;

import com.orzangleli.xdanmuku.Model;

public class DanmakuEntity extends Model {
    public static final int TYPE_SPECIAL = 0;
    public static final int TYPE_SEND_RED_PACKET = 1;
    /**
     * Avatar URL, read only for TYPE_SPECIAL rows.
     */
    private String headerUrl;
    /**
     * Section, name and content fill the red packet message format in that order; TYPE_SPECIAL
     * rows use only content.
     */
    private CharSequence section;
    private CharSequence name;
    private CharSequence content;

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public CharSequence getSection() {
        return section;
    }

    public void setSection(CharSequence section) {
        this.section = section;
    }

    public CharSequence getName() {
        return name;
    }

    public void setName(CharSequence name) {
        this.name = name;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }
}
