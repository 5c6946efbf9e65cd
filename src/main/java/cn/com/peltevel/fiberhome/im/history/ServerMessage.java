/*
 * Field names match the JSON keys of one history entry, so Gson fills the private fields directly
 * and the getters only expose them. Nothing here validates or converts values. Each payload holds
 * a list of bodies plus one ExtBean of custom fields.
 */
package cn.com.peltevel.fiberhome.im.history;

import java.util.List;

/**
 * One message of the IM server's chat history (GET_MSG_HUANXIN), read with Gson.
 */
public class ServerMessage {
    /** "chat" or "groupchat". */
    private String chat_type;
    private String from;
    private String to;
    private String msg_id;
    /**
     * Kept as a long in whatever unit the server sends; no conversion happens here.
     */
    private long timestamp;
    /** "outgoing" for messages the current user sent. */
    private String direction;
    /**
     * Null when the JSON has no payload key, since Gson leaves absent fields at their defaults.
     */
    private PayloadBean payload;

    public String getChat_type() {
        return chat_type;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDirection() {
        return direction;
    }

    public PayloadBean getPayload() {
        return payload;
    }

    public static class PayloadBean {
        private List<BodiesBean> bodies;
        private ExtBean ext;

        public List<BodiesBean> getBodies() {
            return bodies;
        }

        public ExtBean getExt() {
            return ext;
        }

        public static class BodiesBean {
            /** "txt" or "loc". */
            private String type;
            private String msg;
            /**
             * Filled only when the JSON body carries these keys. A body without them leaves 0, 0
             * and null.
             */
            private double lat;
            private double lng;
            private String addr;

            public String getType() {
                return type;
            }

            public String getMsg() {
                return msg;
            }

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }

            public String getAddr() {
                return addr;
            }
        }

        public static class ExtBean {
            /**
             * Defaults to 0 when the entry carries no custom type.
             */
            private int msg_custom_type;
            private String msg_custom_content;
            /**
             * A JSON string in its own right, parsed separately from this class, for example into
             * EmUser.
             */
            private String msg_user_ext;

            public int getMsg_custom_type() {
                return msg_custom_type;
            }

            public String getMsg_custom_content() {
                return msg_custom_content;
            }

            public String getMsg_user_ext() {
                return msg_user_ext;
            }
        }
    }
}
