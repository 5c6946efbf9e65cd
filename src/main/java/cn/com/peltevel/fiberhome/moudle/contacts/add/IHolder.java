/*
 * Row holder contract: bind a T with a flag, expose the row view and the bound data, plus three
 * row-state codes.
 */
package cn.com.peltevel.fiberhome.moudle.contacts.add;

import android.view.View;

public interface IHolder<T> {
	public final int ITEM_STATE_FORBIDDEN = 1;
	public final int ITEM_STATE_UNCHECKED = 2;
	public final int ITEM_STATE_CHECKED = 3;
	public void setData(T data,boolean isEditable);
	public View getView();
	public T getData();
}
