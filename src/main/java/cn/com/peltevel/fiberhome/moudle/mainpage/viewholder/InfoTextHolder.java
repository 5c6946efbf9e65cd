/*
 * Shows a plain-text list row for a NewInfo item as its position, count and title. For example,
 * position 2, count 10 and title T give "2/10   T".
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.NewInfo;

public class InfoTextHolder extends BaseInfoViewHolder<NewInfo> {

	private TextView titleView;

	public InfoTextHolder(Context ctx, ViewGroup parent) {
		super(ctx, parent, R.layout.list_item_text);
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.type_name);
	}

	@Override
	protected void setData(NewInfo o) {
		titleView.setText(o.position + "/" + o.count + "   " + o.title);
	}

}
