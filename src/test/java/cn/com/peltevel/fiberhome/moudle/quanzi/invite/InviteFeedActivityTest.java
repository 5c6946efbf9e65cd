/*
 * The test follows an inviter whose request the owner refused: it opens the owner's answer from
 * the chat's notice link and sees who was left out. It then confirms, gives a reason in the dialog
 * that opens, and sends the request again.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.invite;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;

/** A member whose invitation the owner turned down asks again for the ones left out, from the chat's notice. */
@Config(qualifiers = "w400dp-h4000dp")
public class InviteFeedActivityTest extends CircleTestBase {
    @Test
    public void inviterAsksAgainForTheOnesLeftOut() throws Exception {
        ChatActivity chat = openChat("周末羽毛球");
        waitFor("the owner's answer", () -> view(chat, "圈主未同意1位成员加入圈聊 去查看") != null);
        TextView notice = (TextView) view(chat, "圈主未同意1位成员加入圈聊 去查看");
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        InviteFeedActivity feed = next(chat);
        waitFor("the ones left out", () -> texts(feed).contains("赵敏"));
        // The dialog this opens has its own et_content and btn_confirm, so those are looked up in
        // the latest dialog rather than in the activity.
        feed.findViewById(R.id.btn_confirm).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("周六一起打球");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The feed closing is the only sign the test checks that the new request went out.
        waitFor("the new request to be sent", feed::isFinishing);
    }
}
