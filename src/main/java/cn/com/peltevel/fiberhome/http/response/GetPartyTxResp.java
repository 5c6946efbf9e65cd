/*
 * Response whose result map carries a list of party entries, each with a long id, a name and a
 * local checked flag.
 */
package cn.com.peltevel.fiberhome.http.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetPartyTxResp extends BaseResponse {


	public ResultMapBean resultMap;

	public static class ResultMapBean {
			public List<ObjBean> obj;

		public static class ObjBean implements Serializable{

			/**
			 * Gson fills this field from the JSON key partyId, as the annotation names it.
			 */
			@SerializedName("partyId")
			public long partyid;
			public String name;
			public boolean isChecked;
		}
	}
}
