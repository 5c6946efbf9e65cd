/*
 * Response whose result map carries a list of ServerMessage objects under chatList.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.im.history.ServerMessage;

import java.util.List;

public class EaseMobMsgResponse extends BaseResponse {
    
    public ResultMap resultMap;
    
    public static class ResultMap{
        public List<ServerMessage> chatList;
    }
}
