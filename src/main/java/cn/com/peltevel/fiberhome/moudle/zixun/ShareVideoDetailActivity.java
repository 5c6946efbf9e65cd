package cn.com.peltevel.fiberhome.moudle.zixun;

import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;

/**
 * A shared video news item (type 6) opened from a chat card, under the name the chat screens
 * start it by; InfoDetailsActivity shows video news in full (its DetailsVideo part).
 */
public class ShareVideoDetailActivity extends InfoDetailsActivity {
}
