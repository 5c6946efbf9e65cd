/*
 * Models a reply that lists the posts a user holds. Gson's SerializedName maps the camelCase JSON
 * keys partyId, postName and fullName onto the lowercase Java fields; the other fields keep their
 * JSON names.
 */
package cn.com.peltevel.fiberhome.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetUserLevelResp extends BaseResponse{

    public ResultMapBean resultMap;

    public static class ResultMapBean {
        public List<PostInfoBean> postInfo;

        public static class PostInfoBean {

            @SerializedName("partyId")
            public String partyid;
            @SerializedName("postName")
            public String postname;
            public String level;
            public String totalName;
            @SerializedName("fullName")
            public  String fullname;
            public String twoLevelName;
        }
    }
}
