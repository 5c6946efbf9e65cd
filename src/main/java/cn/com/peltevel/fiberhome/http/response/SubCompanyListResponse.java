/*
 * Subsidiary list reply. Each company carries an id, an icon, a name, an organisation id and a
 * flag for whether post regions are enabled.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

//子公司集合响应Bean
public class SubCompanyListResponse extends BaseResponse {
    public ResultMap resultMap;//携带List子公司

    public class ResultMap{
        public List<Company> companyList;
    }

    public class Company implements Serializable{
        public int id;//公司ID
        public String icon;//公司 图标
        public String companyName;//公司名称
        public String orgId;
        public int region;//是否开启岗位地区[0：否，1：是]
    }
}
