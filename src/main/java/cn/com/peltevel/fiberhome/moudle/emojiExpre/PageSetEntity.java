package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import java.util.LinkedList;
import java.util.UUID;

/**
 * A set of pages shown behind one toolbar icon. Each set has its own uuid, by which the toolbar
 * marks the selected set.
 */
public class PageSetEntity<T extends PageEntity> {

    protected final String uuid = UUID.randomUUID().toString();
    protected int mIconRes;
    protected LinkedList<T> mPageEntityList = new LinkedList<>();

    public String getUuid() {
        return uuid;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public int getPageCount() {
        return mPageEntityList.size();
    }

    public LinkedList<T> getPageEntityList() {
        return mPageEntityList;
    }
}
