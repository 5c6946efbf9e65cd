/*
 * Bundles the fields of a hardship-allowance application under message id NEEDY_APPLY, plus a
 * nested value type that pairs a display name with an integer code.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.io.Serializable;
import java.util.List;

/**
 * 困难补助申请
 */
public class RequestNeedyApply extends Request {
    public String msgId = "NEEDY_APPLY";
    public int eduType; //困难教育情况
    public int employeeType; //困难职员类型
    public int healthType; //困难健康情况
    public int hardType; //困难家庭情况
    public String income; //个人月收入情况
    public String familyIncome; //家庭月收入情况
    public boolean isAllowance; //是否当期补助
    public boolean isModel; //是否回单位先进标兵人物
    public int workType; //困难工作情况
    public boolean isSingle; //是否单亲家庭
    public List<Integer> hardReason; //困难原因
    public String reason;

    /**
     * Serializable pair of a name and a code; two items count as equal on the code alone.
     */
    public static class ApplyTypeItemDescription implements Serializable{
        public String name;
        public int type;

        public ApplyTypeItemDescription(String name, int type) {
            this.name = name;
            this.type = type;
        }

        /**
         * Compares only type, so new ApplyTypeItemDescription("a", 1) equals new
         * ApplyTypeItemDescription("b", 1); a null or foreign object gives false.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj!=null&& obj instanceof ApplyTypeItemDescription){
                if(this.type==((ApplyTypeItemDescription) obj).type){
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns type, so items that are equal under equals share a hash code, as HashSet and
         * HashMap require.
         */
        @Override
        public int hashCode() {
            return type;
        }
    }
}
