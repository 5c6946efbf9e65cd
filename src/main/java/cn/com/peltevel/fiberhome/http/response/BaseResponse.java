/*
 * Common base of every response here: a numeric code and a message, serializable, with a toString
 * printing both under the label ResponseCommon.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;

public class BaseResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;
	public String message;

	@Override
	public String toString() {
		return "ResponseCommon [code=" + code + ", message=" + message + "]";
	}

}
