/*
 * Reply to posting in a thread: the thread id at the top level, and the new floor's id and number
 * in resultMap.
 */
package cn.com.peltevel.fiberhome.http.response;

public class Response039 extends BaseResponse {

    public String id;  // 表示帖子的ID,用于前端刷新整个帖子
    public ResultMap resultMap;

    public static class ResultMap {
        public long id;  // 楼层id
        // 楼层数,回复别人需要显示被回复的人的楼层号,例如:[@2楼 ]
        public int floor;
    }
}
