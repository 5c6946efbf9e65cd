/*
 * Reply for a shuttle bus list: a count and the buses with number, carhead and carheadphone,
 * route, license and zone.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class Response022  extends BaseResponse {

    public ResultMap1 resultMap;

    @Override
    public String toString() {
        return "Response022 [resultMap=" + resultMap + "]";
    }

    public static class ResultMap1 {
		@Override
		public String toString() {
			return "InfoDetailData [count=" + count + ", shuttleList=" + shuttleList + "]";
		}
        public int count;
        public ArrayList<BusInfo> shuttleList;
	}

	public static class BusInfo implements Serializable {

        public int id;
        public String carnum;
        public String carheadphone;
        public String way;
        public String license;
        public String carhead;
        public String zone;
        /**
         * Defaults to false, and toString leaves it out.
         */
        public boolean isTop=false;

        @Override
		public String toString() {
			return "BusInfo [id=" + id + ", no=" + carnum + ", carheadphone=" + carheadphone + ", way=" + way + ", license=" + license + ", carhead=" + carhead + ", zone="
					+ zone + "]";
		}

	}
}
