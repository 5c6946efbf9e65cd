/*
 * Generic reply that uses the shared top-level ResultMap. Its toString lists code, message and
 * resultMap.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;

public class ResponseCommon extends BaseResponse implements Serializable {

	public ResultMap resultMap;

	@Override
	public String toString() {
		return "ResponseCommon [code=" + code + ", message=" + message + ", resultMap=" + resultMap + "]";
	}

}
