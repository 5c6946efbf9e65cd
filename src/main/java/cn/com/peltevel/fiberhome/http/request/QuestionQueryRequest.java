/*
 * Finds knowledge by keyWord together with bbsType and menuId, which are both 0 unless set.
 */
package cn.com.peltevel.fiberhome.http.request;

public class QuestionQueryRequest extends Request
{
    public String msgId  = "QRY_KNOWLEDGE_BY_NAME";
    public int    bbsType;
    public int    menuId;
    /**
     * 输入关键字
     */
    public String keyWord;
}
