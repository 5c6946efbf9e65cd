/*
 * Response whose result map holds the list of FavoriteBean entries under favorites.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteBean;

import java.util.List;

/**
 * @Description: 文章收藏 列表 Response
 */
public class FavoriteListResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
	public List<FavoriteBean> favorites;
    }
}
