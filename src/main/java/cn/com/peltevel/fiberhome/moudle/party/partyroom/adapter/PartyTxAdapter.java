/*
 * Binds each GetPartyTxResp ObjBean to a layout_newtask_item row that shows its name and a
 * checkbox whose state mirrors the item's isChecked flag. The item is stored as the checkbox tag.
 * The change listener therefore writes the new state back to whichever item the row currently
 * shows, then notifies the optional OnPartyclickLinstener.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom.adapter;

import android.util.Log;
import android.widget.CompoundButton;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.GetPartyTxResp;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 关联任务工单适配器
 */
public class PartyTxAdapter extends BaseQuickAdapter<GetPartyTxResp.ResultMapBean.ObjBean, BaseViewHolder> {

        /**
         * Optional; when it is null, checkbox changes still update the item but nobody is
         * notified.
         */
        public OnPartyclickLinstener onPartyclickLinstener;
        public PartyTxAdapter() {
            super(R.layout.layout_newtask_item);
        }
        public void setOnPartyclickLinstener(OnPartyclickLinstener onPartyclickLinstener){
            this.onPartyclickLinstener = onPartyclickLinstener;
        }
        public interface OnPartyclickLinstener{
            /**
             * Fired after each checkbox change, once the item's isChecked has been updated; it
             * passes no arguments.
             */
            void OnPartyclick();
        }
        @Override
            protected void convert( final BaseViewHolder helper, final GetPartyTxResp.ResultMapBean.ObjBean item) {

            helper.setText(R.id.tv_name, item.name);
            helper.setTag(R.id.checkbox,item);
                // Reads the item back from the tag that was just set, so the checkbox shows the
                // stored isChecked value for this row.
                helper.setChecked(R.id.checkbox, ((GetPartyTxResp.ResultMapBean.ObjBean)helper.getView(R.id.checkbox).getTag()).isChecked);
                Log.e("adapter",item.name+"-----"+item.isChecked);
                helper.setOnCheckedChangeListener(R.id.checkbox, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                        // The tag check keeps the write-back on the item bound to this view.
                        if (v.getTag() != null && v.getTag() instanceof GetPartyTxResp.ResultMapBean.ObjBean) {
                            GetPartyTxResp.ResultMapBean.ObjBean data=(GetPartyTxResp.ResultMapBean.ObjBean)v.getTag();
                            data.isChecked =isChecked;
                            if(onPartyclickLinstener!=null){
                                onPartyclickLinstener.OnPartyclick();
                            }
                        }
                    }
                });
        }

    }
