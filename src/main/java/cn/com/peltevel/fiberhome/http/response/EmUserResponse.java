/*
 * Response whose result map carries a list of EmUser entries under userInfo.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.im.bean.EmUser;

import java.util.List;

public class EmUserResponse extends BaseResponse {

    public ResultMap resultMap;

    public class ResultMap {
	public List<EmUser> userInfo;
    }
}
