/*
 * Adapts two parallel lists, group names and each group's files, to an ExpandableListView, where
 * index i of group pairs with index i of buddy. Child rows show an icon chosen by group name, the
 * name and length parsed from each Chat's JSON content, and a checkbox. The checkbox state is not
 * kept here but read from and written to SelectFileActivity through isSelected and update. The
 * context passed in must therefore be a SelectFileActivity, since child views cast it.
 */
package cn.com.peltevel.fiberhome.moudle.party.newtask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.FilePreviewActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    LayoutInflater inflater;

    private List<List<Chat>> buddy;
    private List<String> group;

    public ExpandableListAdapter(Context context, List<String> group, List<List<Chat>> buddy) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.group = group;
        this.buddy = buddy;
    }

    @Override
    public int getGroupCount() {
        return group.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Needs buddy to hold one list per group name; if buddy is shorter than group this throws
        // IndexOutOfBoundsException.
        return buddy.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    @Override
    public Chat getChild(int groupPosition, int childPosition) {
        return buddy.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call; convertView is not reused.
        convertView = inflater.inflate(R.layout.layout_task_document_group, null);

        TextView tv = (TextView) convertView.findViewById(R.id.layout_task_document_group_name);
        tv.setText(getGroup(groupPosition).toString());

        ImageView image = (ImageView) convertView.findViewById(R.id.layout_task_document_group_icon);
        image.setImageResource(R.drawable.frame_tree_ec);

        // The arrow drawable is turned 90 degrees for an expanded group and left at 0 for a
        // collapsed one.
        image.setRotation(isExpanded ? 90f : 0);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        convertView = inflater.inflate(R.layout.layout_task_document_child, null);

        TextView nickTextView = (TextView) convertView.findViewById(R.id.layout_task_document_child_name);
        TextView descTextView = (TextView) convertView.findViewById(R.id.layout_task_document_child_desc);

        ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        View itemView = convertView.findViewById(R.id.item_view);

        // Only the names WORD, PDF, PPT and EXCEL set an icon; any other group name leaves the
        // layout's default background.
        if (getGroup(groupPosition).toString().equals("WORD")) {
            iv_icon.setBackgroundResource(R.drawable.ic_word_);
        } else if (getGroup(groupPosition).toString().equals("PDF")) {
            iv_icon.setBackgroundResource(R.drawable.ic_pdf);
        } else if (getGroup(groupPosition).toString().equals("PPT")) {
            iv_icon.setBackgroundResource(R.drawable.ic_ppt);
        } else if (getGroup(groupPosition).toString().equals("EXCEL")) {
            iv_icon.setBackgroundResource(R.drawable.ic_excel);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilePreviewActivity.startActivity(context,getChild(groupPosition, childPosition));
            }
        });

        final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);

        // If parsing yields null, both text views keep the text the layout gives them.
        Chat.CommonFileInfo info = GsonUtils.fromJson(getChild(groupPosition, childPosition).content, Chat.CommonFileInfo.class);
        if (info != null) {
            nickTextView.setText(info.name);
            descTextView.setText(info.length);
        }
        // Removing the listener before setChecked keeps the restored state from calling update and
        // altering the selection.
        checkbox.setOnCheckedChangeListener(null);
        if (((SelectFileActivity) context).isSelected(getChild(groupPosition, childPosition))) {
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
        }

        // block checking a new file once the attachment limit is reached
        checkbox.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the box does not toggle. This happens only
                // for an unchecked box once the selected count has reached the limit, e.g. 9
                // selected with a limit of 9. Unchecking is never blocked.
                if (!checkbox.isChecked()) {
                    if (((SelectFileActivity) context).getSelectAttachSize() >= ((SelectFileActivity) context).getLimit()) {
                        ToastUtil.showShort(context.getResources().getString(R.string.attach_limit));
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    return false;
                }
            }
        });
        // Every change, checked or unchecked, is reported with this row's Chat so the selection
        // kept by SelectFileActivity matches the checkbox.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((SelectFileActivity) context).update(isChecked, getChild(groupPosition, childPosition));
            }
        });
        // The first child of a group gets 10dp of top padding in addition to the 10dp bottom
        // padding every child gets.
        if (childPosition == 0) {
            convertView.setPadding(0, BaseUtils.dip(10), 0, BaseUtils.dip(10));
        }else {
            convertView.setPadding(0, 0, 0, BaseUtils.dip(10));
        }
        return convertView;
    }
    /**
     * Set in the constructor; child rows cast it to SelectFileActivity and also use it to start
     * FilePreviewActivity and read strings.
     */
    private Context context;
    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
