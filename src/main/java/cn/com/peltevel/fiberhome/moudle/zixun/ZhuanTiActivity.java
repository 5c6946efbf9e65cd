package cn.com.peltevel.fiberhome.moudle.zixun;

import cn.com.peltevel.fiberhome.moudle.mainpage.ZhuanTi2Activity;

/**
 * The topic screen (extra newsId, optional orgId) under the name list rows and activity pages
 * start it by; ZhuanTi2Activity does the work.
 */
public class ZhuanTiActivity extends ZhuanTi2Activity {
}
