package cn.com.peltevel.fiberhome.moudle.emojiExpre;

/**
 * One big emotion: a favorite kept in the collector file (one JSON line each) and on the server,
 * or the collector's add button. eventType is the click action it reports (EmotionUtil.EMOTICON_*).
 */
public class EmotionEntity {
    private int eventType;
    private String id;
    private String localUri;
    private String ossUri;
    private String name;
    private int width;
    private int height;

    public EmotionEntity(int eventType, String id, String localUri, String ossUri, String name) {
        this.eventType = eventType;
        this.id = id;
        this.localUri = localUri;
        this.ossUri = ossUri;
        this.name = name;
    }

    public int getEventType() {
        return eventType;
    }

    public String getId() {
        return id;
    }

    public String getLocalUri() {
        return localUri;
    }

    public String getOssUri() {
        return ossUri;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setEmotionSizeParams(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
