/*
 * Holds a quoted reply's data in a clickable span within text, drawn without an underline; its
 * click handler does nothing.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder.reply;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.com.peltevel.fiberhome.im.bean.Content;

public class ReplySpan extends ClickableSpan {
        private Content.Reply replyInfo;
        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        public void setReplyInfo(Content.Reply info){
            this.replyInfo = info;
        }

        public Content.Reply getReplyInfo(){
            return this.replyInfo;
        }

        @Override
        public String toString(){
            // Gives an empty string when no reply is set. For example, type 2 with content hi
            // gives "type: 2, content: hi".
            return replyInfo != null ? "type: " + replyInfo.reType + ", content: " + replyInfo.reContent : "";
        }
}
