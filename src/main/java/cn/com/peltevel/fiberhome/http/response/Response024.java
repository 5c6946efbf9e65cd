/*
 * Reply for route details. Each entry adds driver, driverphone, moring, night and groupid to the
 * bus-list fields.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class Response024  extends BaseResponse {

    public ResultMap1 resultMap;

    @Override
    public String toString() {
        return "Response022 [resultMap=" + resultMap + "]";
    }

    public static class ResultMap1 {
        public ArrayList<BusInfo> routeDetails;
	}

	public static class BusInfo implements Serializable {
		public int id;
		public String carheadphone;
		public String driverphone;
		public String night;
		public String carhead;
		public String moring;
		public String driver;
		public String carnum;
		public String groupid;
		public String way;
		public String license;
		public String zone;
	}
}
