/*
 * List adapter that shows receivers, each with a tick. Tapping a row's tick area flips that bean's
 * isCheck, reports the new state to the registered listener and redraws the list. The adapter
 * works on the list object passed to its constructor, so updateData changes the owner's list too.
 */
package cn.com.peltevel.fiberhome.moudle.party.taskreceiver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.PartyRecandStrucResponse;

import java.util.ArrayList;

public class SelectedReceiverAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<PartyRecandStrucResponse.PartyReceiverBean> mSelectedMembers;
    private SelectedReceiverAdapter.ObserveListViewListener observeListViewListener;

    /**
     * Keeps the caller's list reference; later changes to that list show up after
     * notifyDataSetChanged.
     */
    public SelectedReceiverAdapter(Context context, ArrayList<PartyRecandStrucResponse.PartyReceiverBean> mSelectedMembers) {
        this.context = context;
        this.mSelectedMembers = mSelectedMembers;
    }

    /**
     * Replaces the contents of the shared list in place, then refreshes the rows.
     */
    public void updateData(ArrayList<PartyRecandStrucResponse.PartyReceiverBean> listData){
        mSelectedMembers.clear();
        mSelectedMembers.addAll(listData);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mSelectedMembers == null ? 0 : mSelectedMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return mSelectedMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public void setObserveListViewListener(SelectedReceiverAdapter.ObserveListViewListener observeListViewListener) {
        this.observeListViewListener = observeListViewListener;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectedViewHolder vh = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_task_receiver_tree_item, null);

            vh = new SelectedViewHolder();
            vh.view_selected = (LinearLayout) convertView.findViewById(R.id.view_selected);
            vh.img_selected = (ImageView) convertView.findViewById(R.id.img_selected);
            vh.tx_member_name = (TextView) convertView.findViewById(R.id.tx_member_name);
            vh.tx_member_title = (TextView) convertView.findViewById(R.id.tx_member_title);
            convertView.setTag(vh);
        } else {
            vh = (SelectedReceiverAdapter. SelectedViewHolder) convertView.getTag();
        }



        // Sets a left padding of 40 pixels on every bind.
        vh.view_selected.setPadding(40, 0, 0, 0);

        final PartyRecandStrucResponse.PartyReceiverBean partyReceiverBean = mSelectedMembers.get(position);
        vh.tx_member_name.setText(partyReceiverBean.name);

        // The post name is shown only when ischild is 0. Otherwise the text is cleared, so a
        // recycled row does not keep an older row's title.
        if (partyReceiverBean.ischild == 0) {
            vh.tx_member_title.setText(partyReceiverBean.postname);

        } else {
            vh.tx_member_title.setText("");
        }


        if (partyReceiverBean.isCheck) {
            vh.img_selected.setSelected(true);
        } else {
            vh.img_selected.setSelected(false);
        }

        //点击切换选中状态
        vh.view_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                partyReceiverBean.isCheck = !partyReceiverBean.isCheck;

                if (observeListViewListener != null) {
                    observeListViewListener.observe( partyReceiverBean,partyReceiverBean.isCheck);
                }

                notifyDataSetChanged();
            }
        });


        return convertView;
    }


    /**
     * Callback with the bean and the state it has just been switched to.
     */
    public interface ObserveListViewListener{
        void observe(PartyRecandStrucResponse.PartyReceiverBean mPartyReceiverBean, boolean isCheck);
    }

    /**
     * Caches one row's views in the row's tag.
     */
    public class SelectedViewHolder
    {
        public LinearLayout view_selected;
        public ImageView img_selected;
        public TextView tx_member_name;
        public TextView tx_member_title;
    }
}
