/*
 * Turns the app's custom attachment JSON into attachment objects, and packs a type and a data
 * object back into that JSON. parse reads the type, picks the matching CustomAttachment subclass
 * and lets it fill itself from the data object. packData is what CustomAttachment.toJson uses to
 * write the JSON back out.
 */
package cn.com.peltevel.fiberhome.moudle.chat.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Reads the app's custom attachments from their wire form {"type":..,"data":{..}}. Types without
 * a class of their own (e.g. OpenedRedPacket) and unreadable text give null.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment;
        try {
            JSONObject object = JSON.parseObject(json);
            // getIntValue gives 0 when the type key is missing.
            int type = object.getIntValue(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                case CustomAttachmentType.RedPacket:
                    attachment = new RedPacketAttachment();
                    break;
                case CustomAttachmentType.Inform:
                    attachment = new InformAttachment();
                    break;
                case CustomAttachmentType.GIFT:
                    attachment = new GiftAttachment();
                    break;
                default:
                    // Any other type returns null before the data is read.
                    return null;
            }
            // A missing data object arrives as null, and fromJson then leaves the new attachment
            // with none of its fields filled.
            attachment.fromJson(data);
        } catch (Exception e) {
            // Malformed JSON ends here as null, as does text that parses to null, since
            // getIntValue on a null object throws.
            return null;
        }
        return attachment;
    }

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        // With no data the key is left out, for example {"type":1} rather than
        // {"type":1,"data":null}.
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
