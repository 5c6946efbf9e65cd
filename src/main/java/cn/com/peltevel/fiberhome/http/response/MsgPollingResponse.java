/*
 * Models a polling reply whose resultMap lists pushed chat messages as PushBean entries.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.model.PushBean;

import java.io.Serializable;
import java.util.List;

public class MsgPollingResponse extends BaseResponse {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    public ResultMap resultMap;

    public static class ResultMap implements Serializable {
        private static final long serialVersionUID = 1L;

        public List<PushBean> chat;
    }
}
