/*
 * Models a reply whose resultMap lists notes as NotesBean under the key reasonList.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.moudle.party.studynotes.NotesBean;

import java.util.List;

public class NotesDetailResponse extends BaseResponse {

    public ResultMap resultMap;

    public class ResultMap {
        public List<NotesBean> reasonList;
    }
}
