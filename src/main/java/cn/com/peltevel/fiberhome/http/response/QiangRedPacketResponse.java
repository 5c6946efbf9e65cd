/*
 * Reply to a grab-red-packet request, giving the packet id with the count and amount still left.
 */
package cn.com.peltevel.fiberhome.http.response;

public class QiangRedPacketResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
        public String redId;
        public int remainNum;
        public int remainMoney;
        public int caslong;
    }
}
