/*
 * A clickable text span that carries a Content.Reply, so code handling the text can tell which
 * reply a range came from. Its click does nothing, and toString gives a short type and content
 * summary.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.reply;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.com.peltevel.fiberhome.http.response.Content;

public class ReplySpan extends ClickableSpan{

    private Content.Reply replyInfo;


    @Override
    public void updateDrawState(TextPaint ds) {
        // Overrides without calling super, so neither the underline nor the default link colour is
        // applied.
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View view) {
    }

    public void setReplyInfo(Content.Reply replyInfo) {
        this.replyInfo = replyInfo;
    }

    public Content.Reply getReplyInfo(){
        return replyInfo;
    }

    @Override
    public String toString() {
        // Returns an empty string when no reply has been set.
        return replyInfo!=null?"type: "+replyInfo.reType+", content: "+replyInfo.reContent:"";
    }
}
