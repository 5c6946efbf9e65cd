/*
 * A text field built on EmojiEditText that marks runs of text as @-mentions or reply quotes by
 * attaching spans, and keeps those runs whole while the user edits. Its text watcher removes any
 * mention or reply span that an edit overlaps. Deleting a single space or ']' instead sets a flag,
 * and onTextChanged then deletes the whole mention or reply that ends just before the deletion
 * point. Mentions can be listed, and the text with its mention offsets can be saved as JSON and
 * restored later.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.Content;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiEditText;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.reply.ReplySpan;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FhAtSpanEditView extends EmojiEditText {

    private SpanTextWatcher textWatcher = new SpanTextWatcher();
    /**
     * Set in beforeTextChanged and cleared in onTextChanged of the same edit. isDeleteBlank skips
     * the usual mention-span removal so the whole mention can be deleted instead.
     */
    private boolean isDeleteBlank = false;
    private boolean isDeleteReplyBracket = false;

    public FhAtSpanEditView(Context context) {
        this(context, null);
    }

    public FhAtSpanEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(textWatcher);
    }

    /**
     * 设置@span
     */
    public void setAtSpan(int start, int end, AtUser user) {

        // Offsets outside the text are ignored without error. The exclusive span flags keep text
        // typed at either edge out of the mention.
        if (start < 0 || end > length()) {
            return;
        }
        AtBgColorSpan span = new AtBgColorSpan(getResources().getColor(R.color.at_text_bg));
        span.setUserInfo(user);
        getText().setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 追加回复span
     */
    public void appendReplySpan(String content, Content.Reply reply) {

        ReplySpan span = new ReplySpan();
        span.setReplyInfo(reply);
        append(content);
        // The span covers exactly the text just appended, and the cursor then moves to the end.
        getText().setSpan(span, length() - content.length(), length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSelection(getText().length());
    }

    public List<FhAtSpanEditView.AtUser> getAtUserList() {
        List<FhAtSpanEditView.AtUser> atList = new ArrayList<>();
        Editable text = getText();
        AtBgColorSpan[] spans = text.getSpans(0, length(), AtBgColorSpan.class);
        for (AtBgColorSpan span : spans) {
            AtUser userInfo = span.getUserInfo();
            // A span whose user has userId -1 replaces everything gathered so far, and the scan
            // stops. The result is then that single user.
            if (-1 == userInfo.userId) {
                atList.clear();
                atList.add(span.getUserInfo());
                break;
            }
            // Duplicates are dropped using AtUser.equals, so several mentions of the same userId
            // appear once.
            if (!atList.contains(userInfo)) {
                atList.add(span.getUserInfo());
            }
        }
        return atList;
    }

    /**
     * 获取@span的信息
     */
    public String getTempDraft() {

        ArrayList<UserGson> atUserList = new ArrayList<>();
        Editable text = getText();
        String s = "";
        // Empty text returns an empty string instead of JSON.
        if (TextUtils.isEmpty(text)) {
            return s;
        }
        AtBgColorSpan[] spans = text.getSpans(0, length(), AtBgColorSpan.class);
        for (AtBgColorSpan span : spans) {
            // Saves each mention's start and end offsets with its user so setTextByTempDraft can
            // reattach the spans.
            atUserList.add(new UserGson(text.getSpanStart(span), text.getSpanEnd(span), span.getUserInfo()));
        }
        Gson gson = new Gson();
        return gson.toJson(new DraftGson(getText().toString(), atUserList));
    }

    /**
     * 设置@span的信息
     */
    public void setTextByTempDraft(String tempDraft) {
        // Nothing changes when parsing yields null. Otherwise the text is replaced first, then the
        // mentions are reattached, and setAtSpan skips any offsets beyond the new text.
        DraftGson draftGson = GsonUtils.fromJson(tempDraft, DraftGson.class);
        if (draftGson != null) {
            setText(draftGson.content);
            for (UserGson gson : draftGson.userGsonList) {
                setAtSpan(gson.start, gson.end, gson.user);
            }
        }
    }

    class SpanTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // count 0 means nothing is being removed, as when typing. Reply spans that end after
            // the insertion point are dropped, so typing before the end of a reply breaks it.
            if (count <= 0) {
                Editable currentText = FhAtSpanEditView.this.getText();
                ReplySpan[] replySpans = currentText.getSpans(start, start + after, ReplySpan.class);
                for (ReplySpan span : replySpans) {
                    int spanEnd = currentText.getSpanEnd(span);
                    if (start < spanEnd) {
                        currentText.removeSpan(span);
                    }
                }
            } else {
                // The space and ']' checks run separately. Deleting a lone ']' still removes
                // overlapping mention spans, and deleting a lone space still removes overlapping
                // reply spans.
                if (1 == count && s.charAt(start) == ' ') {
                    isDeleteBlank = true;
                } else {
                    //移除所有与 start-start+count 这个区域重合的span
                    AtBgColorSpan[] spans = FhAtSpanEditView.this.getText().getSpans(start, count + start, AtBgColorSpan.class);
                    for (AtBgColorSpan span : spans) {
                        FhAtSpanEditView.this.getText().removeSpan(span);
                    }
                }
                if (1 == count && s.charAt(start) == ']') {
                    isDeleteReplyBracket = true;
                } else {
                    //移除所有与 start-start+count 这个区域重合的span
                    ReplySpan[] replySpans = FhAtSpanEditView.this.getText().getSpans(start, count + start, ReplySpan.class);
                    for (ReplySpan span : replySpans) {
                        FhAtSpanEditView.this.getText().removeSpan(span);
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable text = FhAtSpanEditView.this.getText();
            // A deletion at offset 0 has no character before it to check, so both flags are just
            // reset.
            if (start - 1 < 0) {
                isDeleteBlank = false;
                isDeleteReplyBracket = false;
                return;
            }
            if (isDeleteBlank) {
                // Finds the mention that ends at the deletion point. Example: with a mention over
                // "@Li" at 0..3 and a space at 3, deleting the space gives start 3. The lookup
                // over 2..3 finds the mention, and 0..3 is deleted.
                AtBgColorSpan[] atSpans = text.getSpans(start - 1, start, AtBgColorSpan.class);
                if (atSpans != null && atSpans.length != 0) {
                    AtBgColorSpan atSpan = atSpans[0];
                    int spanStart = text.getSpanStart(atSpan);
                    int spanEnd = text.getSpanEnd(atSpan);
                    // Only the first mention found is removed, while the reply branch below
                    // removes every reply span it finds.
                    text.delete(spanStart, spanEnd);
                }
                isDeleteBlank = false;
            }
            if (isDeleteReplyBracket) {
                ReplySpan[] replySpans = text.getSpans(start - 1, start, ReplySpan.class);
                for (ReplySpan replySpan : replySpans) {
                    int spanStart = text.getSpanStart(replySpan);
                    int spanEnd = text.getSpanEnd(replySpan);
                    text.delete(spanStart, spanEnd);
                }
                isDeleteReplyBracket = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }


    // --------------- 内部类 和 SPAN --------------------------

    static class AtBgColorSpan extends BackgroundColorSpan {

        /**
         * The user this mention stands for, read by getAtUserList and getTempDraft.
         */
        private AtUser userInfo;

        public AtBgColorSpan(int color) {
            super(color);
        }

        public void setUserInfo(AtUser userInfo) {
            this.userInfo = userInfo;
        }

        public AtUser getUserInfo() {
            return userInfo;
        }
    }

    public static class AtUser {

        public String name;
        public String txpic;
        public long userId;
        /**
         * Defaults to true unless the four-argument constructor sets it.
         */
        public boolean isenabled = true;

        public String content;

        public AtUser(long userId) {
            this.userId = userId;
        }

        public AtUser(String name, long userId, String txpicName) {
            this.name = name;
            this.txpic = txpicName;
            this.userId = userId;
        }

        public AtUser(String name, long userId, String txpicName, boolean isenabled) {
            this.name = name;
            this.txpic = txpicName;
            this.userId = userId;
            this.isenabled = isenabled;
        }

        /**
         * Two users are equal when their userIds match; name, picture and the other fields are
         * ignored.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof AtUser) {
                AtUser u = (AtUser) obj;
                if (this.userId == u.userId) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * JSON shape of a saved draft: the whole text and the offsets of its mentions.
     */
    public static class DraftGson {
        public String content;
        ArrayList<UserGson> userGsonList;

        public DraftGson(String content, ArrayList<UserGson> userGsonList) {
            this.content = content;
            this.userGsonList = userGsonList;
        }
    }

    /**
     * One mention's start and end offsets within the draft text, together with its user.
     */
    public static class UserGson {
        int start;
        int end;
        AtUser user;


        public UserGson(int start, int end, AtUser user) {
            this.start = start;
            this.end = end;
            this.user = user;
        }
    }
}
