/*
 * Reply telling whether the queried user is barred from speaking.
 */
package cn.com.peltevel.fiberhome.http.response;

public class QrySpeakByUserResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
        public boolean isSilent; // true表示被禁言，false表示未被禁言
    }
}
