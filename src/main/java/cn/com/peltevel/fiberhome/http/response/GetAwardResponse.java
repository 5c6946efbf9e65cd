/*
 * Response whose result map holds an int treasure count and a list of award strings.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

/**
 * 获得红包列表
 */
public class GetAwardResponse extends BaseResponse {

    public ResultMapBean resultMap;

    public static class ResultMapBean {
	public int treasure;//红包数量
	public List<String> awardList;
    }

}
