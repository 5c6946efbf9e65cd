/*
 * Adapts two parallel string arrays into dialog list rows, each showing a carheads entry, a space
 * and the calls entry at the same position.
 */
package cn.com.peltevel.fiberhome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.util.ViewHolder;

public class CallAdapter extends BaseAdapter {
	private String[] calls;
	private String[] carheads;
	private Context context;

	public CallAdapter(Context context, String[] calls, String[] carheads) {
		super();
		this.calls = calls;
		this.carheads = carheads;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null or empty calls array gives zero rows, so getView and getItem are never asked for
		// a position then.
		return calls!=null&&calls.length>0?calls.length:0;
	}

	@Override
	public Object getItem(int position) {
		return calls!=null&&calls.length>0?calls[position]:null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.dialog_listview_item, null);
		}
		final TextView tv_call_dailog = ViewHolder.get(convertView, R.id.tv_call_dailog);
		// carheads is read at the same index as calls, so it must be at least as long as calls or
		// this throws.
		tv_call_dailog.setText(carheads[position] + " " + calls[position]);
		return convertView;
	}
}
