/*
 * Adds no fields, only a serialVersionUID, so this reply carries just BaseResponse's own content.
 */
package cn.com.peltevel.fiberhome.http.response;

public class ResponseCid extends BaseResponse {

	private static final long serialVersionUID = 1L;

}
