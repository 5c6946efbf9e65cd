/*
 * Carries the ordered list of Long ids plus type and creator id and name, with msgId preset to
 * APP133.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**
 * 拖拽排序
 */
public class Request133 extends Request {
	public String msgId = "APP133";
	public List<Long> ids;
	public int type;
	public String createId;
	public String createName;
}
