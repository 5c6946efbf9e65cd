/*
 * Describes one notice-board entry, identified by its type and id, with a weight derived from the
 * type. Equality on that pair lets notice lists skip and remove duplicates. The class also
 * declares the click and data-change callbacks and the event class posted on EventBus.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.noticeboard;

public class NoticeBean {
    public static final int NOTICE_TYPE_ANNOUNCE = 0;
    public static final int NOTICE_TYPE_AT = 1;
    public static final int NOTICE_TYPE_INVITE = 2;
    public static final int NOTICE_TYPE_FEEDBACK = 3;
    public static final int NOTICE_TYPE_SIGN = 4;
    public String id;
    public int type;
    public int weight;
    public int fadeMillSec;
    public String content;

    public NoticeBean(int type, String id, String content) {
        this(type, id);
        this.content = content;
    }

    public NoticeBean(int type, String id) {
        this.id = id;
        this.type = type;
        // The weight is fixed here from the type and is not recomputed if type changes later.
        this.weight = getWeightFromType(type);
    }

    /**
     * Two beans are equal when their type and id match, whatever their content or weight.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }else {
            if (o != null && o instanceof NoticeBean) {
                NoticeBean bean = (NoticeBean) o;
                if (bean.type == this.type && bean.id.equals(this.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Invite (2) and feedback (3) share weight 2; every other type uses its own value, so sign
     * weighs 4 and mention weighs 1.
     */
    public int getWeightFromType(int type) {
        return type == NOTICE_TYPE_INVITE || type == NOTICE_TYPE_FEEDBACK ? 2 : type;
    }

    public interface OnNoticeItemListener {
        void onClicked(NoticeBean data);

        void onNoticeClear();
    }

    public interface OnDataChange<T extends NoticeBean> {
        void removeData(T data);
    }

    /**
     * AtNoticeLayout posts EVENT_TYPE_REMOVE_VIEW with the removed bean's type once its list is
     * empty; the three-argument constructor also carries an id.
     */
    public static class NoticeBoardEvent {
        public static final int EVENT_TYPE_REMOVE_VIEW = 1;
        public static final int EVENT_TYPE_REMOVE_NOTICE = 2;
        public int eventType;
        public int noticeType;
        public String id;

        public NoticeBoardEvent(int eventType, int noticeType) {
            this.eventType = eventType;
            this.noticeType = noticeType;
        }

        public NoticeBoardEvent(int eventType, int noticeType, String id) {
            this.eventType = eventType;
            this.noticeType = noticeType;
            this.id = id;
        }
    }
}
