/*
 * Tests replying on a suggestion's detail screen. detail opens advice 1202 with or without
 * chairman rights and holds until its description has loaded. A chairman replies through the
 * InputArea dialog, after which the reply shows and the reply button hides. A non-chairman view
 * opened afterwards reads the same reply back.
 */
package cn.com.peltevel.fiberhome.moudle.suggestion;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SuggestionDetailActivityTest extends AppTestBase {

    private static SuggestionDetailActivity detail(boolean isChairman) throws Exception {
        SuggestionDetailActivity a = open(SuggestionDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SuggestionDetailActivity.class).putExtra("adviceId", "1202").putExtra("isChairman", isChairman));
        waitFor("the suggestion", () -> "希望增设职工健身房。".equals(((TextView) a.findViewById(R.id.description)).getText().toString()));
        return a;
    }

    @Test
    public void chairmansReplyIsShownUnderTheSuggestion() throws Exception {
        login();
        SuggestionDetailActivity a = detail(true);
        // Before any reply, the reply section is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.reply_lay).getVisibility());
        a.findViewById(R.id.reply_btn).performClick();
        // The reply button opens an InputArea as the latest dialog; the cast fails if any other
        // dialog comes last.
        InputArea input = (InputArea) ShadowDialog.getLatestDialog();
        // nothing typed yet: nothing to send
        assertFalse(input.findViewById(R.id.btn_send).isEnabled());
        ((EditText) input.findViewById(R.id.ed_comment_content)).setText("已列入明年计划。");
        input.findViewById(R.id.btn_send).performClick();
        // The reply section appears once the server accepts the reply.
        waitFor("the reply", () -> a.findViewById(R.id.reply_lay).getVisibility() == View.VISIBLE);
        // After one reply the chairman's reply button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.reply_btn).getVisibility());

        // A second screen opened without chairman rights loads the reply from the server rather
        // than from the first screen's state.
        SuggestionDetailActivity again = detail(false);
        assertEquals(View.VISIBLE, again.findViewById(R.id.reply_lay).getVisibility());
        // reply_name joins the replier and the suggestion's author around 回复了.
        assertEquals("张伟回复了王强", ((TextView) again.findViewById(R.id.reply_name)).getText().toString());
        assertEquals("已列入明年计划。", ((TextView) again.findViewById(R.id.reply_content)).getText().toString());
    }
}
