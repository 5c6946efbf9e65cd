/*
 * Shows a one-line summary of a task's receivers: up to three names joined by commas, with "..."
 * when there are more, plus a count. Receiver objects come in through setReceivers and plain names
 * through setReceiversO. Only the plain-name list makes the row clickable, opening
 * ReceiverActivity with those names.
 */
package cn.com.peltevel.fiberhome.moudle.party.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.peltevel.R;

import java.util.ArrayList;
import java.util.List;

public class TaskReceiverView extends FrameLayout {
    private TextView desTV;
    private TextView countTV;
    private List<Receiver> receivers;
    private String taskId;
    private int mReceiverCount;
    private ArrayList<String> receiversO;

    public TaskReceiverView(Context context) {
        super(context);
        init(context);
    }

    public TaskReceiverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaskReceiverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_taskreceiver_view, this);
        desTV = (TextView) findViewById(R.id.receivers_des);
        countTV = (TextView) findViewById(R.id.receivers_count);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens on tap until setReceiversO has stored a non-empty list.
                if (receiversO != null && receiversO.size() > 0) {
                    ReceiverActivity.startActivity(getContext(), receiversO);
                }
            }
        });
    }

    public void setTaskId(String taskID) {
        this.taskId = taskID;
    }

    /**
     * A null or empty list returns early and keeps the previous text. The count argument, not the
     * list size, decides truncation and the "人" total. When count exceeds 3 the list must hold at
     * least three entries. Example: count 5 with names A, B, C, D, E gives "A,B,C..." and "5人".
     */
    public void setReceivers(List<Receiver> receivers, int count) {
        if (receivers == null || receivers.size() == 0) {
            return;
        }
        this.receivers = receivers;
        StringBuilder sb = new StringBuilder();
        if (count > 3) {
            sb.append(receivers.get(0).name).append(",").append(receivers.get(1).name).append(",").append(receivers.get(2).name).append("...");
        } else {
            for (int i = 0; i < receivers.size(); i++) {
                sb.append(receivers.get(i).name);
                if (i < receivers.size() - 1) {
                    sb.append(",");   //拼接","符号
                }
            }
        }
        desTV.setText(sb.toString());
        countTV.setText(count + "人");
        mReceiverCount = count;
    }

    /**
     * Here the list size decides truncation and the "个" total, e.g. four names give "A,B,C..." and
     * "4个". The count argument is only stored in mReceiverCount. A null or empty list returns
     * early and leaves the click list unset.
     */
    public void setReceiversO(ArrayList<String> receivers, int count) {
        if (receivers == null || receivers.size() == 0) {
            return;
        }
        this.receiversO = receivers;
        StringBuilder sb = new StringBuilder();
        if (receivers.size() > 3) {
            sb.append(receivers.get(0)).append(",").append(receivers.get(1)).append(",").append(receivers.get(2)).append("...");
        } else {
            for (int i = 0; i < receivers.size(); i++) {
                sb.append(receivers.get(i));
                if (i < receivers.size() - 1) {
                    sb.append(",");   //拼接","符号
                }
            }
        }
        desTV.setText(sb.toString());
        countTV.setText(receivers.size() + "个");
        mReceiverCount = count;
    }
}
