/*
 * Carries an image name and content for a user and group; msgId has no default.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestPic extends Request {
    public String msgId;

    public String userid;
    public String groupid;
    public String imageName;
    public String imageContent;
}
