/*
 * Serializable company record; UserSession passes its ipaddr, ossaddr, ossimageserviceaddr and
 * bucketname to Servers.initServer during init.
 */
package cn.com.peltevel.fiberhome.moudle.register_login.control;

import java.io.Serializable;

public class CompanyInfo implements Serializable{
    public long   id;
    public String name;
    public String ipaddr;
    public String ossaddr;
    public String ossimageserviceaddr;
    public String bucketname;
    public String scancodedownloadurl;
}
