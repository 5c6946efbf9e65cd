/*
 * Base holder for one chat row. It keeps the bubble side, the row view, and the bound Chat
 * together with the one it replaced. setMsgObj is the single path that swaps the data and then
 * asks the subclass to redraw through updateDisplay. The row view is tagged with its holder, so
 * code that has only the view can get back to it.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class MsgViewHolder {

	public static final int FLAG_MIDDLE = 0x00;
	public static final int FLAG_RIGHT = 0x01;
	public static final int FLAG_LEFT = 0x02;
	public final int flag;// 标识布局的位置，区分左右气泡消息，右为1左为2，中间为0
	public View view;// view的界面
	private Chat msgObj;// 数据对象
	private Chat oldMsgObj;//旧的数据对象
	private boolean editable;
	public int groupType;//群组类型
	public int position;
	public boolean isCompanyGroup;

	public MsgViewHolder(int flag, View view) {
		this.flag = flag;
		this.view = view;
		this.view.setTag(this);// view设置Viewholder标签
	}

	public MsgViewHolder(int flag) {
		this.flag = flag;
	}

	/** 设置布局view */
	public void setView(View view) {
		this.view = view;
		this.view.setTag(this);
	}

	protected abstract View inflateLayout(LayoutInflater inflater);
	
	/** 更新数据 */
	public abstract void updateDisplay();

	/** 设置数据对象，更新操作 */
	public final void setMsgObj(Chat msgObj,int position) {
		// The previous message is saved before it is overwritten, so updateDisplay can compare the
		// old and new messages through getOldMsgObj.
		this.oldMsgObj = this.msgObj;
		this.msgObj = msgObj;
		this.position = position;
		updateDisplay();
	}

	public Chat getMsgObj() {
		return msgObj;
	}

	public Context getContext() {
		// Null until a view is set, which happens later for holders built with the flag-only
		// constructor.
		return view == null ? null :view.getContext();
	}

	public Chat getOldMsgObj(){
		return oldMsgObj;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean getEditable() {
		return editable;
	}

	public void setSelected(boolean selected) {
	}

}
