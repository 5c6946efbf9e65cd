/*
 * Reply for a bus query; resultMap nests its own code and message beside the result list. This
 * BusInfo has the same fields as Response022's but is not Serializable.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.ArrayList;

public class Response023  extends BaseResponse {

    public ResultMap1 resultMap;

    @Override
    public String toString() {
        return "Response022 [resultMap=" + resultMap + "]";
    }

    public static class ResultMap1 {
		@Override
		public String toString() {
			return "InfoDetailData [count=" + code + ", queryList=" + queryList + "]";
		}
        public int code;
        public String message;
        public ArrayList<BusInfo> queryList;
	}

	public static class BusInfo {

        public int id;
        public String carnum;
        public String carheadphone;
        public String way;
        public String license;
        public String carhead;
        public String zone;
        public boolean isTop;

        @Override
		public String toString() {
			return "BusInfo [id=" + id + ", carnum=" + carnum + ", carheadphone=" + carheadphone + ", way=" + way + ", license=" + license + ", carhead=" + carhead + ", zone="
					+ zone + "]";
		}

	}
}
