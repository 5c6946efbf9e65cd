/*
 * The test follows a circle's owner through a join request: it waits for the notice in the chat
 * and follows the link in its text to the request's details. It then confirms the request and
 * checks both that the notice now reads as answered and that the circle's info lists the new
 * member.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.invite;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;


/** The owner of a circle that confirms invitations answers a member's join request from its chat notice. */
@Config(qualifiers = "w400dp-h4000dp")
public class InviteDetailsActivityTest extends CircleTestBase {
    @Test
    public void ownerLetsInTheOneAMemberAskedFor() throws Exception {
        ChatActivity chat = openChat("市场部工作圈");
        waitFor("the join request", () -> view(chat, "李娜想邀请1位新成员加入圈聊 去确认") != null);
        // The notice's link is a ClickableSpan in the text; calling onClick on the first span
        // found acts as a tap on it and opens the details.
        TextView notice = (TextView) view(chat, "李娜想邀请1位新成员加入圈聊 去确认");
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        InviteDetailsActivity details = next(chat);
        waitFor("the request", () -> texts(details).contains("刘洋") && texts(details).contains("原因 : 负责华南市场"));
        tap(details, "确认");
        waitFor("the request to be answered", details::isFinishing);
        // The same notice is found again by its new wording, 去确认 having turned to 已确认 once the
        // request was answered.
        waitFor("the notice marked done", () -> view(chat, "李娜想邀请1位新成员加入圈聊 已确认") != null);

        QuanZiInfoActivity info = open(QuanZiInfoActivity.class, new Intent(chat, QuanZiInfoActivity.class).putExtra("groupid", "2006"));
        // The member count 全部圈成员(4) includes 刘洋, added by the confirmation.
        waitFor("the new member", () -> texts(info).contains("刘洋") && texts(info).contains("全部圈成员(4)"));
    }
}
