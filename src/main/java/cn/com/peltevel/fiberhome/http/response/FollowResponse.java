/*
 * Response whose result map returns a single int id.
 */
package cn.com.peltevel.fiberhome.http.response;

public class FollowResponse extends BaseResponse {
    public ResultMap resultMap;
    
    public class ResultMap{
        public int id;//收藏文章时返回的收藏Id 
    }
}
