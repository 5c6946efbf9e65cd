/*
 * The Builder collects line, row, delete-key status, page listener, icon resource and emotion
 * list, and the constructor copies them and calls resetEmotionList to cut the list into
 * EmotionPageEntity pages. Those pages are held in the inherited mPageEntityList. Layout settings
 * are final, so later changes go only through resetEmotionList, which keeps the existing page
 * entities where it can.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of grid pages cut from one list of emotions, line x row cells a page (one cell less when
 * the page shows the delete key).
 */
public class EmotionPageSetEntity<T> extends PageSetEntity<EmotionPageEntity> {

    private final int line;
    private final int row;
    private final EmotionPageEntity.DelBtnStatus delBtnStatus;
    private final PageViewInstantiateListener pageViewInstantiateListener;
    private List<T> emoticonList;

    public EmotionPageSetEntity(Builder<T> builder) {
        this.line = builder.line;
        this.row = builder.row;
        this.delBtnStatus = builder.delBtnStatus;
        this.pageViewInstantiateListener = builder.pageViewInstantiateListener;
        this.mIconRes = builder.iconRes;
        resetEmotionList(builder.emoticonList);
    }

    public List<T> getEmoticonList() {
        return emoticonList;
    }

    public int getLine() {
        return line;
    }

    public int getRow() {
        return row;
    }

    /**
     * Cuts the list into pages again. Pages that exist keep their entity (and the view built for
     * it) and get their new share of the list; missing pages are added, surplus ones dropped.
     * An empty list still gets one (empty) page.
     */
    public void resetEmotionList(List<T> list) {
        // A null list is treated as empty.
        emoticonList = list == null ? new ArrayList<T>() : list;
        // Cells per page for emotions: 3 lines of 7 with a delete key give 21 - 1 = 20.
        int perPage = line * row - (delBtnStatus.isShow() ? 1 : 0);
        // A line or row of 0 would give 0 or less; 1 per page avoids division by zero below.
        if (perPage <= 0) {
            perPage = 1;
        }
        // Ceiling division: 45 emotions at 20 a page give (45 + 19) / 20 = 3 pages; an empty list
        // still gives 1.
        int pageCount = Math.max(1, (emoticonList.size() + perPage - 1) / perPage);
        while (mPageEntityList.size() > pageCount) {
            mPageEntityList.removeLast();
        }
        for (int i = 0; i < pageCount; i++) {
            EmotionPageEntity<T> page;
            if (i < mPageEntityList.size()) {
                page = mPageEntityList.get(i);
            } else {
                // New pages take this set's line, row, delete status and listener; pages that
                // already exist keep theirs.
                page = new EmotionPageEntity<>();
                page.setLine(line);
                page.setRow(row);
                page.setDelBtnStatus(delBtnStatus);
                page.setIPageViewInstantiateItem(pageViewInstantiateListener);
                mPageEntityList.add(page);
            }
            // Page i gets indexes i * perPage up to end; for page 2 of 45 emotions that is 40 to
            // 45. The min on the start turns the one page of an empty list into subList(0, 0).
            int end = Math.min((i + 1) * perPage, emoticonList.size());
            // The slice is copied, so a page's list does not change with later changes to the
            // source list.
            page.setEmoticonList(new ArrayList<>(emoticonList.subList(Math.min(i * perPage, end), end)));
        }
    }

    public static class Builder<T> {
        private int line;
        private int row;
        /**
         * Without setShowDelBtn no page gets a delete key.
         */
        private EmotionPageEntity.DelBtnStatus delBtnStatus = EmotionPageEntity.DelBtnStatus.GONE;
        private List<T> emoticonList;
        private PageViewInstantiateListener pageViewInstantiateListener;
        private int iconRes;

        public Builder<T> setLine(int line) {
            this.line = line;
            return this;
        }

        public Builder<T> setRow(int row) {
            this.row = row;
            return this;
        }

        public Builder<T> setShowDelBtn(EmotionPageEntity.DelBtnStatus delBtnStatus) {
            this.delBtnStatus = delBtnStatus;
            return this;
        }

        public Builder<T> setEmoticonList(List<T> emoticonList) {
            this.emoticonList = emoticonList;
            return this;
        }

        public Builder<T> setIPageViewInstantiateItem(PageViewInstantiateListener pageViewInstantiateListener) {
            this.pageViewInstantiateListener = pageViewInstantiateListener;
            return this;
        }

        public Builder<T> setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public EmotionPageSetEntity<T> build() {
            return new EmotionPageSetEntity<>(this);
        }
    }
}
