/*
 * Keyword search with paging. isMoreTopic chooses which library is searched and is false unless
 * set.
 */
package cn.com.peltevel.fiberhome.http.request;

public class INDEX_SEARCH extends Request {
    public String msgId = "INDEX_SEARCH";
    public String keyWord;
    public int index; // 页码
    public int pagesize; // 一页的大小
    public int bbsType; // 类型
    public int menuId; // 栏目Id
    public boolean isMoreTopic; // 首页为题库 题库馆为知识库
}
