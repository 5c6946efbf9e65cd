package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

//记分牌-总榜
public class TaskRankTxResponse extends BaseResponse {
    public ResultMap resultMap;

    public class ResultMap{
        public List<RankListBean> rankList;//综合排名
        public int allCompanyRank;
        public int partyRank;
        public String companyName;
        public int companyRank;//公司排名
        public String topPartyName;//上级组织
        public String DZZName;//党组织名称
        public int allPartyRank;
    }
    /**
     * Every figure except rank arrives as a string, so percentages and member counts need parsing
     * before arithmetic or sorting.
     */
    public static  class RankListBean {
        public String memPercentage;//成员 百分比
        public String id;//ID（组织机构 接口参数）
        public String activePercentage;//活动率
        public String partyMemNum;//党组织成员 的 数量
        public String partyId;//组织机构ID
        public String fullName;//组织全称
        public String partyPercentage;//党组织 百分比
        public String partyName;//党组织
        public String createDate;//创建时间
        public String queryRange;
        public int rank;//排名
    }
}
