/*
 * Models a reply of per-module counts whose JSON keys are numeric strings.
 */
package cn.com.peltevel.fiberhome.http.response;

import com.google.gson.annotations.SerializedName;

/**
 * Class:GetUserUndoResponse
 * <p>
 * Description: {"result":0,"message":"成功","resultMap":{"1":"1"}}
 *
 */
public class GetUserUndoResponse extends BaseResponse {

    public ResultMapBean resultMap;

    public static class ResultMapBean {

        /**
         * Key "99" fills MODULE_0_COUNT, then "4", "1", "2" and "3" fill MODULE_1 to MODULE_4, so
         * module order differs from key order. A key missing from the reply leaves its count at 0.
         */
        @SerializedName("99")
        public int MODULE_0_COUNT;

        @SerializedName("4")
        public int MODULE_1_COUNT;

        @SerializedName("1")
        public int MODULE_2_COUNT;
        @SerializedName("2")
        public int MODULE_3_COUNT;
        @SerializedName("3")
        public int MODULE_4_COUNT;
    }
}
