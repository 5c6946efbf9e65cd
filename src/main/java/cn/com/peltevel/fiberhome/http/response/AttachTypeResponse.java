/*
 * Response carrying the attachment file types, each a numeric type code paired with a display
 * name.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class AttachTypeResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
	public List<TypeInfo> list;
    }

    public static class TypeInfo {
	/**
	 * The two-argument constructor lets entries be built in code, as well as read from a response.
	 */
	public TypeInfo(int t, String n) {
	    type = t;
	    name = n;
	}

	public int type;// 文件类型 0:word；1:pdf；2:图片；3:视频；4:音频；5:txt；6:zip；（7-其他）
	public String name;// 文件类型名
    }
}
