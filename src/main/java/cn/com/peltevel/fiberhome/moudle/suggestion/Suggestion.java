/*
 * One suggestion as returned by the list request. The list shows `content` or the reply text,
 * greys rows whose `read` is above zero, and flags rows with a non-empty `imageurl`.
 */
package cn.com.peltevel.fiberhome.moudle.suggestion;

import java.io.Serializable;
import java.util.List;

public class Suggestion implements Serializable{
    public String id;
    public String userid;
    public String user;
    public String txpic;
    public List<String> imageurl;
    public String replyid;
    public String replier;
    public String replytime;
    public String createdate;
    public String replycontent;
    public String content;
    public String advicetype;
    public int type;
    public int read;

}
