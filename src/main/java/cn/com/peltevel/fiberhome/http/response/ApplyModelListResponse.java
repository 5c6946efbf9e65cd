/*
 * Response listing configurable application fields; each Config gives an id, an int type choosing
 * input or select box, a title, a required flag and, for select boxes, its options.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * 申请配置接口返回
 */
public class ApplyModelListResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap implements Serializable {

	public List<Config> configList;// 申请配置列表
    }

    public class Config implements Serializable {

	public int configId;
	public int type;// 1、输入框2、选择框
	public String name;// 标题
	public boolean isRequired;
	public List<String> optionList;// 选择框的时候，返回选项
    }

}
