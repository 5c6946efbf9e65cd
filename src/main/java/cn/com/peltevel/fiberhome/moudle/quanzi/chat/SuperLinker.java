/*
 * Makes chat text tappable. setSuperLinkAttribute wraps every web address match in a UrlSpan that
 * opens the app's web view, and installs the shared YQLinkMethod only when a match was found.
 * InviteNoticeSpan is built by callers for the tip of an invite notice and opens the invite's
 * details or feedback screen depending on the content type. YQLinkMethod runs a span only when the
 * touch lands on it, and lets all other touches reach the text view.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.fiberhome.moudle.WebViewActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.invite.InviteDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.invite.InviteFeedActivity;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.regex.Matcher;

/**
 * Links in chat text: web addresses become tappable and open in the app's web view; invite
 * notices carry a tappable tip that opens the invite's details (19, 22) or its feedback (20).
 */
public class SuperLinker {

    /**
     * Web links and invite tips share this colour.
     */
    private static final int LINK_COLOR = Color.parseColor("#1E88E5");

    /** Short toast for input limits on linked text (e.g. a questionnaire's answer length). */
    public static void showToast(String msg) {
        ToastUtil.showShort(msg);
    }

    public static boolean isOnlyUrl(String text) {
        // True only when the whole trimmed text is one web address, not when it merely contains
        // one.
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    public static void setSuperLinkAttribute(Context context, String text, TextView textView) {
        // Null text clears the view and leaves its movement method unchanged.
        if (text == null) {
            textView.setText("");
            return;
        }
        SpannableString span = new SpannableString(text);
        Matcher m = Patterns.WEB_URL.matcher(text);
        boolean found = false;
        // Each match gets its own span covering exactly the matched characters.
        while (m.find()) {
            found = true;
            span.setSpan(new UrlSpan(context, m.group()), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
        // Text without links leaves the view's movement method as it was, so plain messages keep
        // their normal touch handling.
        if (found) {
            textView.setMovementMethod(YQLinkMethod.getInstance());
        }
    }

    private static class UrlSpan extends ClickableSpan {
        private final Context context;
        private final String url;

        UrlSpan(Context context, String url) {
            this.context = context;
            this.url = url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
        }

        @Override
        public void onClick(View widget) {
            WebViewActivity.startActivity(context, url, false, true);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(LINK_COLOR);
            ds.setUnderlineText(true);
        }
    }

    /** The tappable tip of an invite notice ("去确认", "去查看"...), from start to start + tip length. */
    public static class InviteNoticeSpan extends ClickableSpan {
        private final long chatId;
        private final int contentType;
        private final String groupId;
        private final int groupType;
        private final String inviteId;
        private final int start;
        private final int end;
        private final Context context;

        public InviteNoticeSpan(long chatId, int contentType, String groupId, int groupType, String inviteId,
                                String tips, int start, Context context) {
            this.chatId = chatId;
            this.contentType = contentType;
            this.groupId = groupId;
            this.groupType = groupType;
            this.inviteId = inviteId;
            // A negative start is raised to 0, and the end is the start plus the tip's length: a
            // start of 12 with a 3-character tip gives 15, and a null tip gives an empty range.
            this.start = Math.max(start, 0);
            this.end = this.start + (tips == null ? 0 : tips.length());
            this.context = context;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        @Override
        public void onClick(View widget) {
            // Types 19 and 22 open the details screen and type 20 opens feedback; any other type
            // makes the tap do nothing.
            if (contentType == 19 || contentType == 22) {
                InviteDetailsActivity.toActivity(context, inviteId, groupId, groupType, chatId, contentType);
            } else if (contentType == 20) {
                InviteFeedActivity.toActivity(context, inviteId, groupId, groupType, chatId);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(LINK_COLOR);
            // The tip is coloured like a link but not underlined, unlike UrlSpan.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Taps on a link run the link; other taps fall through to the view, so a message's own click
     * and long-click keep working.
     */
    public static class YQLinkMethod extends LinkMovementMethod {
        /**
         * Created on first use and shared by every text view that gets links.
         */
        private static YQLinkMethod instance;

        public static YQLinkMethod getInstance() {
            if (instance == null) {
                instance = new YQLinkMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch point from view coordinates to text layout coordinates by
                // removing padding and adding the scroll offset.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                // Returning false when no span is under the finger lets the text view's own click
                // and long-click handle the touch.
                if (links.length == 0) {
                    return false;
                }
                // DOWN on a span returns true so the matching UP arrives here, and the span runs
                // only on UP, once per tap.
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                }
                return true;
            }
            // Move, cancel and other actions are not consumed, so they reach the view's normal
            // handling.
            return false;
        }
    }
}
