/*
 * Binds the grouped file messages from DocumentFragment to an ExpandableListView. Group rows show
 * the type key with a rotating arrow. Child rows show the file's name, size and type icon, plus a
 * checkbox that adds the message to, or removes it from, the selection kept by SelectFileActivity.
 * group and buddy are parallel lists, so the name at index i heads the messages at index i.
 * Tapping a child row opens FilePreviewActivity for that message.
 */
package cn.com.peltevel.fiberhome.im.attachFile;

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
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.FilePreviewActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private List<String> group;

	private List<List<EMMessage>> buddy;

	LayoutInflater inflater;

    private Context context;
    
	/**
	 * context must be a SelectFileActivity, because child rows cast it to reach the selection
	 * state and the limit.
	 */
	public ExpandableListAdapter(Context context,List<String> group,List<List<EMMessage>> buddy) {
        this.context = context;
		inflater = LayoutInflater.from(context);
		this.group = group;
		this.buddy = buddy;
	}

	public EMMessage getChild(int groupPosition, int childPosition) {
		return buddy.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so every listener
		// below is attached to a new view.
		View view = inflater.inflate(R.layout.layout_task_document_child, null);
		TextView nickTextView = (TextView) view.findViewById(R.id.layout_task_document_child_name);
		TextView descTextView = (TextView) view.findViewById(R.id.layout_task_document_child_desc);
		ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);

		View itemView = view.findViewById(R.id.item_view);
		// The icon follows the group key, so these strings must match the keys DocumentFragment
		// puts in its map.
		if(getGroup(groupPosition).toString().equals("WORD")){
			iv_icon.setBackgroundResource(R.drawable.ic_word_);
		}else if(getGroup(groupPosition).toString().equals("PDF")){
			iv_icon.setBackgroundResource(R.drawable.ic_pdf);
		}else if(getGroup(groupPosition).toString().equals("PPT")){
			iv_icon.setBackgroundResource(R.drawable.ic_ppt);
		}else if(getGroup(groupPosition).toString().equals("EXCEL")){
			iv_icon.setBackgroundResource(R.drawable.ic_excel);
		}
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FilePreviewActivity.startActivity(context, getChild(groupPosition, childPosition));
			}
		});
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		EMMessage msg = getChild(groupPosition, childPosition);
		EaseMsgHelper.FileInfo fileInfo = GsonUtils.fromJson(EaseMsgHelper.getCustomContent(msg), EaseMsgHelper.FileInfo.class);
		if(fileInfo!=null){
			nickTextView.setText(fileInfo.name);
			descTextView.setText(fileInfo.size);
		}
		// The checked state is set before the change listener is attached, so restoring it from
		// isSelected does not call update.
		checkbox.setOnCheckedChangeListener(null);
		if(((SelectFileActivity)context).isSelected(getChild(groupPosition, childPosition))){
			checkbox.setChecked(true);
		}else{
			checkbox.setChecked(false);
		}
		checkbox.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming the touch stops an unchecked box from turning on once the selection
				// count reaches the limit; with a limit of 9 and 9 already selected, a tap only
				// shows a toast, while a checked box can still be unchecked.
				if (!checkbox.isChecked() && ((SelectFileActivity) context).getSelectAttachSize() >= ((SelectFileActivity) context).getLimit()) {
					ToastUtil.showShort(context.getResources().getString(R.string.attach_limit));
					return true;
				}
				return false;
			}
		});
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((SelectFileActivity)context).update(isChecked,getChild(groupPosition, childPosition));
			}
		});
		// The first child gets 10dp above as well as below, which sets it apart from the group
		// header.
		if(childPosition==0){
			view.setPadding(0,BaseUtils.dip(10),0,BaseUtils.dip(10));
		}else {
			view.setPadding(0,0,0,BaseUtils.dip(10));
		}
		return view;
	}

	public int getChildrenCount(int groupPosition) {
		return buddy.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	public int getGroupCount() {
		return group.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.layout_task_document_group, null);
		TextView groupNameTextView = (TextView) view
				.findViewById(R.id.layout_task_document_group_name);
		groupNameTextView.setText(getGroup(groupPosition).toString());
		ImageView image = (ImageView) view.findViewById(R.id.layout_task_document_group_icon);
		image.setImageResource(R.drawable.frame_tree_ec);
		// The arrow turns 90 degrees while the group is expanded.
		if (isExpanded) {
			image.setRotation(90);
		} else {
			image.setRotation(0);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
}
