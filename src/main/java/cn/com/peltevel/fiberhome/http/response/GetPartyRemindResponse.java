/*
 * Response whose result map holds three int counts: unpaid, unexamined and unlearned.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;

public class GetPartyRemindResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap implements Serializable {
	public int unpayNum;
	public int unexamedNum;
	public int unlearnedNum;
    }
}
