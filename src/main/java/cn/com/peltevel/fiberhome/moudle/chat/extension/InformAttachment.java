/*
 * Reminder chat attachment carrying a red-word text and a long caslong, converted to and from JSON
 * under the keys redWord and caslong. The constructor fixes its kind to
 * CustomAttachmentType.Inform.
 */
package cn.com.peltevel.fiberhome.moudle.chat.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 提醒消息
 */
public class InformAttachment extends CustomAttachment {

    // 红字内容
    private String redWord;

    private long caslong;

    private static final String KEY_RED_WORD = "redWord";

    private static final String KEY_CAS_LONG = "caslong";

    public InformAttachment() {
        super(CustomAttachmentType.Inform);
    }

    @Override
    protected void parseData(JSONObject data) {
        redWord = data.getString(KEY_RED_WORD);
        // Assigns caslong straight from the JSON, so the substitution done in setCaslong does not
        // apply to parsed data.
        caslong = data.getLong(KEY_CAS_LONG);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_RED_WORD, redWord);
        data.put(KEY_CAS_LONG, caslong);
        return data;
    }

    public String getRedWord() {
        return redWord;
    }

    public void setRedWord(String redWord) {
        this.redWord = redWord;
    }

    public long getCaslong() {
        return caslong;
    }

    public void setCaslong(long caslong) {
        // Zero or negative input is replaced by 10; for example setCaslong(-5) stores 10, while
        // setCaslong(30) stores 30.
        if (caslong <= 0) {
            this.caslong = 10;
        } else {
            this.caslong = caslong;
        }
    }

}
