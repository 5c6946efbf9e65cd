/*
 * Gift chat attachment that holds a text content and an integer gift type. It converts them to and
 * from a JSON object under the keys content and giftType. The constructor fixes its kind to
 * CustomAttachmentType.GIFT.
 */
package cn.com.peltevel.fiberhome.moudle.chat.extension;

import com.alibaba.fastjson.JSONObject;

public class GiftAttachment extends CustomAttachment {

    private String content;

    private int giftType;

    /**
     * Value of giftType that marks a rocket gift.
     */
    public static final int TYPE_ROCKET = 1;

    private static final String KEY_CONTENT = "content";

    private static final String KEY_GIFT_TYPE = "giftType";

    public GiftAttachment() {
        super(CustomAttachmentType.GIFT);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Reads the same two keys that packData writes, so a packed attachment parses back to the
        // same fields.
        content = data.getString(KEY_CONTENT);
        giftType = data.getInteger(KEY_GIFT_TYPE);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_CONTENT, content);
        data.put(KEY_GIFT_TYPE, giftType);
        return data;
    }

    public String getGaContent() {
        return content;
    }

    public void setGaContent(String content) {
        this.content = content;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }
}
