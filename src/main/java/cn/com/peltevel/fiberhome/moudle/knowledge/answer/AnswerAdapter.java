/*
 * List adapter that shows the answers to one question, one row per AnswerInfo, with a view holder
 * reused across recycled rows. addAnswers supplies both the rows and the AskDetail. That
 * AskDetail's isShow flag decides whether each row offers the set-best action, so addAnswers must
 * be called before rows are drawn. countForScan and updateData change a matching row in place and
 * refresh the list. A tap on set-best reports that row's answer id through OnBestListener.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.answer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.AskDetailResponse;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import java.util.ArrayList;
import java.util.List;

public class AnswerAdapter extends BaseAdapter {
    public final BaseActivity activity;
    /**
     * Rows in display order, appended by addAnswers.
     */
    public List<AskDetailResponse.AnswerInfo> answerInfoList;

    /**
     * Detail of the question being shown; every row reads its isShow flag in setAnswerInfo, so it
     * must be non-null before getView runs.
     */
    public AskDetailResponse.AskDetail askDetail;

    public AnswerAdapter(BaseActivity activity) {
        this.activity = activity;
        answerInfoList = new ArrayList<>();
    }

    public interface OnBestListener {
        void setOnBestListener(long answerId);
    }

    public OnBestListener onBestListener;

    public void setBestCallListener(OnBestListener onBestListener) {
        this.onBestListener = onBestListener;
    }

    @Override
    public int getCount() {
        return answerInfoList.size();
    }

    @Override
    public AskDetailResponse.AnswerInfo getItem(int position) {
        // Positions outside 0 to getCount()-1 give null instead of throwing; setAnswerInfo then
        // leaves that row's views unchanged.
        return position >= 0 && position < getCount() ? answerInfoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Appends only answers that the list's contains check does not already find, so repeated loads
     * keep existing rows in their order; askDetail is replaced by the latest one each time.
     */
    public void addAnswers(AskDetailResponse.AskDetail askDetail) {
        this.askDetail = askDetail;
        for (AskDetailResponse.AnswerInfo answerInfo : askDetail.answerList) {
            if (!answerInfoList.contains(answerInfo)) {
                answerInfoList.add(answerInfo);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Raises the read count of the first row whose id matches by one and refreshes; an unknown id
     * changes nothing.
     */
    public void countForScan(long answerId) {
        for (AskDetailResponse.AnswerInfo answerInfo : answerInfoList) {
            if (answerInfo.id == answerId) {
                answerInfo.readNum++;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Empties the rows without calling notifyDataSetChanged, so the list redraws only on the next
     * refresh.
     */
    public void clear() {
        answerInfoList.clear();
    }

    /**
     * Marks the matching answer as best and sets isShow false, which hides set-best on every row,
     * not just this one; with no match nothing changes, not even isShow.
     */
    public void updateData(int answerId) {
        for (AskDetailResponse.AnswerInfo answerInfo : answerInfoList) {
            if (answerInfo.id == answerId) {
                answerInfo.best = true;
                askDetail.isShow = false;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AnswerVH answerVH = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_answerlist_item, parent, false);
            answerVH = new AnswerVH(convertView);
            convertView.setTag(answerVH);
        } else {
            answerVH = (AnswerVH) convertView.getTag();
        }
        answerVH.setAnswerInfo(getItem(position));
        // The listener is reset on every bind and looks up the row's id when tapped, using the
        // position captured here.
        answerVH.tv_set_best.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBestListener != null) {
                    onBestListener.setOnBestListener(getItem(position).id);
                }
            }
        });
        return convertView;
    }

    public class AnswerVH {
        public View rootView;
        public AvatarTextImageView iv_icon;
        public TextView tv_from;
        public TextView tv_time;
        public TextView tv_content;
        public TextView tv_read;
        public TextView tv_comment;
        public TextView tv_zan;
        public TextView tv_best;
        public TextView tv_set_best;

        public AnswerVH(View rootView) {
            this.rootView = rootView;
            this.iv_icon = (AvatarTextImageView) rootView.findViewById(R.id.iv_icon);
            this.tv_from = (TextView) rootView.findViewById(R.id.tv_from);
            this.tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            this.tv_content = (TextView) rootView.findViewById(R.id.tv_content);
            this.tv_read = (TextView) rootView.findViewById(R.id.tv_read);
            this.tv_comment = (TextView) rootView.findViewById(R.id.tv_comment);
            this.tv_zan = (TextView) rootView.findViewById(R.id.tv_zan);
            this.tv_best = (TextView) rootView.findViewById(R.id.tv_best);
            this.tv_set_best = (TextView) rootView.findViewById(R.id.tv_set_best);
            // The author's name is capped at half the screen width.
            tv_from.setMaxWidth(ScreenUtils.getScreenWidth(activity) / 2);
        }

        public void setAnswerInfo(AskDetailResponse.AnswerInfo answerInfo) {
            if (answerInfo != null) {
                iv_icon.setImage(activity, ResServer.getUserHeadThumbnail(answerInfo.userpic), R.drawable.ic_default_avatar, 4, answerInfo.name, 10);
                this.tv_from.setText(answerInfo.name);
                this.tv_time.setText(DateUtil.toCommentTime(answerInfo.createDate));
                this.tv_content.setText(answerInfo.content);
                this.tv_read.setText("" + answerInfo.readNum);
                this.tv_comment.setText("" + answerInfo.commentNum);
                this.tv_zan.setText("" + answerInfo.agreeNum);
                // Set-best visibility comes from the question-level flag, while the best badge
                // comes from the answer itself.
                if (askDetail.isShow) {
                    tv_set_best.setVisibility(View.VISIBLE);

                } else {
                    tv_set_best.setVisibility(View.GONE);
                }
                if (answerInfo.best) {
                    tv_best.setVisibility(View.VISIBLE);
                } else {
                    tv_best.setVisibility(View.GONE);
                }
            }
        }
    }
}
