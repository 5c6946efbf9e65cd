/*
 * Marks @-mentions with AtBgColorSpan, a transparent background span carrying an AtUser, and
 * replies with ReplySpan. SpanTextWatcher strips a span whenever text inside it is edited; when a
 * single space or ']' is deleted right after a span it deletes the whole span text, with
 * beforeTextChanged spotting that case and passing it to onTextChanged through two flags.
 * getAtUserList reads the mentioned users back, and getTempDraft and setTextByTempDraft turn the
 * text plus mention positions into JSON and back.
 */
package cn.com.peltevel.fiberhome.im.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.bean.Content;
import cn.com.peltevel.fiberhome.im.chat.viewholder.reply.ReplySpan;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiEditText;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FhAtSpanEditView extends EmojiEditText {
    private SpanTextWatcher textWatcher = new SpanTextWatcher();
    /**
     * Set in beforeTextChanged, then read and cleared in onTextChanged of the same edit.
     */
    private boolean isDeleteBlank = false;
    private boolean isDeleteReplyBracket = false;

    public FhAtSpanEditView(Context context) {
        this(context, null);
    }

    public FhAtSpanEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addTextChangedListener(textWatcher);;
    }

    public void setAtSpan(int atstart, int atend, AtUser user) {
        // Out-of-range positions are ignored silently; e.g. in "@Tom " (length 5) a span 0..4 is
        // set but 0..6 is not.
        if (atstart >= 0 && atend <= length()) {
            AtBgColorSpan span = new AtBgColorSpan(this.getResources().getColor(R.color.transparent));
            span.setUserInfo(user);
            // EXCLUSIVE_EXCLUSIVE keeps characters typed at either edge out of the span.
            getText().setSpan(span, atstart, atend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void appendReplySpan(String spanContent, Content.Reply replyInfo) {
        ReplySpan span = new ReplySpan();
        span.setReplyInfo(replyInfo);
        this.append(spanContent);
        // Computed after append: with 3 characters already present and a 7-character spanContent,
        // length becomes 10 and the span covers 3..10.
        int start = length() - spanContent.length();
        int end = length();
        this.getText().setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.setSelection(this.getText().length());
    }

    public List<AtUser> getAtUserList() {
        List<AtUser> users = new ArrayList<>();
        Editable text = getText();
        // A user with id "-1" short-circuits: the list is cleared and only that user returned.
        // Otherwise duplicates are dropped through AtUser.equals, which compares userId only.
        AtBgColorSpan[] spans = text.getSpans(0, length(), AtBgColorSpan.class);
        for (AtBgColorSpan span : spans) {
            AtUser user = span.getUserInfo();
            if ("-1".equals(user.userId)) {
                users.clear();
                users.add(span.getUserInfo());
                return users;
            }

            if (!users.contains(user)) {
                users.add(span.getUserInfo());
            }
        }
        return users;
    }

    public String getTempDraft(){
        ArrayList<UserGson> userGsonList = new ArrayList<>();
        Editable text = getText();

        String tempContent = "";
        if (TextUtils.isEmpty(text)) {
            return tempContent;
        } else {
          AtBgColorSpan[] spans = getText().getSpans(0, length(), AtBgColorSpan.class);

            // Each mention is saved with its current start and end so setTextByTempDraft can
            // re-create it at the same place.
            for (AtBgColorSpan span : spans) {
                int start = getText().getSpanStart(span);
                int end = getText().getSpanEnd(span);
                UserGson del = new UserGson(start, end, span.getUserInfo());
                userGsonList.add(del);
            }
            DraftGson draftGson = new DraftGson(this.getText().toString(), userGsonList);
            Gson gson = new Gson();
            tempContent = gson.toJson(draftGson);
        }

        return tempContent;
    }

    public void setTextByTempDraft(String draft) {
        DraftGson gson = GsonUtils.fromJson(draft, DraftGson.class);
        if(gson != null){
            // The whole text is replaced first, so the saved offsets refer to the restored
            // content; setAtSpan then drops any that fall out of range.
            setText(gson.content);
            for(UserGson userGson : gson.userGsonList){
                setAtSpan(userGson.start,userGson.end,userGson.user);
            }
        }
    }

    /**
     * Gson reads and writes these fields by name, so renaming content, userGsonList, start, end or
     * the AtUser fields changes the JSON keys and stored drafts would no longer restore.
     */
    public static class DraftGson{
        public String content;
        ArrayList<UserGson> userGsonList;

        public DraftGson(String content, ArrayList<UserGson> userGsons) {
            this.content = content;
            this.userGsonList = userGsons;

        }
    }

    public static class UserGson{
        int start;
        int end;
        AtUser user;

        public UserGson(int start, int end, AtUser user) {
            this.start = start;
            this.end = end;
            this.user = user;
        }
    }

    /**
     * Two users are equal when their userId strings are equal; name, picture and flags are
     * ignored.
     */
    public static class AtUser implements Serializable{
        public String name;

        public String txpic;

        public String userId;

        public String content;

        public boolean isenabled = true;

        public AtUser(String userId) {
            this.userId = userId;
        }

        public AtUser(String name, String userId, String txpic) {
            this.name = name;
            this.txpic = txpic;
            this.userId = userId;
        }

        public AtUser(String name, String userId, String txpic, boolean isenabled) {
            this.name = name;
            this.txpic = txpic;
            this.userId = userId;
            this.isenabled = isenabled;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof AtUser) {
                AtUser a = (AtUser) o;
                if (this.userId.equals(a.userId)) {
                    return true;
                }
            }
            return false;
        }
    }

    class SpanTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //回复span选中检测
            if (count<=0){
                Editable text = getText();
                ReplySpan[] spans = text.getSpans(start, start + after, ReplySpan.class);
                for (ReplySpan span : spans) {
                    int end = text.getSpanEnd(span);
                    if (start < end) {
                        text.removeSpan(span);
                    }
                }
            } else {
                //@span选中检测
                if( 1 == count && s.charAt(start) == ' '){
                    isDeleteBlank = true;
                } else {
                    AtBgColorSpan[] spans = getText().getSpans(start, count + start, AtBgColorSpan.class);
                    for (AtBgColorSpan span : spans) {
                        getText().removeSpan(span);
                    }
                }

                //回复span选中检测
                if( 1 == count && s.charAt(start) == ']'){
                    isDeleteReplyBracket = true;
                } else {
                    ReplySpan[] spans = getText().getSpans(start, count + start, ReplySpan.class);
                    for (ReplySpan span : spans) {
                        getText().removeSpan(span);
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable text = getText();
            // Needs a character before the change point; the span looked up is the one covering
            // that character, the text just before the deleted space or bracket.
            if(start-1 >= 0) {
                //@相关，删除span处理
                if (isDeleteBlank) {
                    AtBgColorSpan[] spans = text.getSpans(start - 1, start, AtBgColorSpan.class);
                    if (spans != null && spans.length != 0) {
                        AtBgColorSpan span = spans[0];
                        int spanStart = text.getSpanStart(span);
                        int spanEnd = text.getSpanEnd(span);
                        // Example: in "hi @Tom " with a span on 3..7, deleting the space gives
                        // start 7, finds the span over 6..7 and deletes 3..7, leaving "hi ".
                        text.delete(spanStart, spanEnd);
                    }
                    isDeleteBlank = false;
                }

                //回复相关，删除span处理
                if (isDeleteReplyBracket) {
                    // Every reply span covering the character before the deleted ']' is removed
                    // together with its text.
                    ReplySpan[] replySpans = text.getSpans(start - 1, start, ReplySpan.class);
                    for (ReplySpan span : replySpans) {
                        int spanStart = text.getSpanStart(span);
                        int spanEnd = text.getSpanEnd(span);
                        text.delete(spanStart, spanEnd);
                    }
                    isDeleteReplyBracket = false;
                }
            }
            // Cleared on every call so a flag set by an edit at position 0 cannot carry over to
            // the next edit.
            isDeleteBlank = false;
            isDeleteReplyBracket = false;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * getSpans queries by this class, so other background-colour spans in the text are never
     * treated as mentions.
     */
    static class AtBgColorSpan extends BackgroundColorSpan {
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
}
