/*
 * Shows an exam ranking using the same APP042 request and list as ParticipantsActvity, changing
 * only the title and building rows from userRankInfos instead of objList.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import cn.com.peltevel.fiberhome.http.response.Response042;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题考试排行榜（"activityId"）：与参与人员同一消息 APP042，读其中的 userRankInfos。
 */
public class RankActivity extends ParticipantsActvity {

    @Override
    protected String getTitleText() {
        return "排行榜";
    }

    @Override
    protected List<String> toRows(Response042.ResultMap1 resultMap) {
        List<String> rows = new ArrayList<>();
        // A null userRankInfos gives an empty list, which clears the screen.
        if (resultMap.userRankInfos != null) {
            for (Response042.ObjList o : resultMap.userRankInfos) {
                // Rank 1 with score 95 gives "第1名    name    95分".
                rows.add("第" + o.rank + "名    " + o.name + "    " + o.score + "分");
            }
        }
        return rows;
    }
}
