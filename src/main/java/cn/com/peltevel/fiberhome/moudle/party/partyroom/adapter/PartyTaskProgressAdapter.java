/*
 * Renders a tree of ExpandItem nodes for task progress as a flat list of one row type. Indentation
 * follows each node's level, and the arrow turns to show whether the node is expanded. When
 * isShowStatus is set, each leaf shows a completion badge. Row taps collapse an expanded node or
 * expand a node whose children are loaded. They ask the OnItemClick callback to load children that
 * are still null, or pass a tapped leaf to the callback.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom.adapter;

import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.TaskCompletionTxResponse;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class PartyTaskProgressAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * The only row type registered; convert binds nothing for any other type.
     */
    public static final int TYPE_LEVEL_COMMON = 0;


    /**
     * Invoked from row clicks without a null check, so a callback must be supplied.
     */
    private OnItemClick onItemClick;

    private boolean isShowStatus;




    public interface OnItemClick {
        void onItemExpand(TaskCompletionTxResponse.ExpandItem expandItem,int position);

        void onItemChildClick(TaskCompletionTxResponse.ExpandItem item);
    }

    public PartyTaskProgressAdapter(List<MultiItemEntity> data,boolean isShowStatus, OnItemClick onItemClick) {
        super(data);
        addItemType(TYPE_LEVEL_COMMON, R.layout.partytask_progress_item);
        this.onItemClick=onItemClick;
        this.isShowStatus=isShowStatus;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {

            case TYPE_LEVEL_COMMON:

                final TaskCompletionTxResponse.ExpandItem expandItem = (TaskCompletionTxResponse.ExpandItem) item;
                helper.setText(R.id.user_name_o, expandItem.name);
                helper.setText(R.id.stat_count,expandItem.memFinishCount+"/"+expandItem.allMemCount);
                if (expandItem.hasChild) {
                    helper.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
                    // A parent row is indented by (level - 1) * 40 and a leaf row by (level - 2) *
                    // 40. So a level-3 leaf and a level-2 parent both get 40, putting the leaf
                    // under its parent's text rather than its arrow.
                    helper.getView(R.id.contentView).setPadding((expandItem.getLevel() - 1) * 40, 0, 0, 0);
                    helper.getView(R.id.arrow_right).setVisibility(View.INVISIBLE);
                    if (expandItem.isExpanded()) {
                        helper.getView(R.id.iv_arrow).setRotation(90f);
                    } else {
                        helper.getView(R.id.iv_arrow).setRotation(0f);
                    }
                } else {
                    helper.getView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
                    helper.getView(R.id.contentView).setPadding((expandItem.getLevel() - 2) * 40, 0, 0, 0);
                    helper.getView(R.id.arrow_right).setVisibility(View.VISIBLE);
                }

                // The badge appears only for leaves, and only when status display is on.
                if(!isShowStatus){
                    helper.setGone(R.id.complete_status, false);
                }else{
                    if(expandItem.hasChild){
                        helper.setGone(R.id.complete_status, false);
                    }else{
                        helper.setGone(R.id.complete_status, true);
                        if(expandItem.isComplete==1){
                            helper.setBackgroundRes(R.id.complete_status,R.drawable.task_iscompleted);
                            helper.setText(R.id.complete_status,"已完成");
                            helper.setTextColor(R.id.complete_status,0xFF0081EC);
                            // For shown badges, the leaf's right arrow depends on completion,
                            // overriding the VISIBLE set earlier for leaves.
                            helper.getView(R.id.arrow_right).setVisibility(View.VISIBLE);
                        }else{
                            helper.setBackgroundRes(R.id.complete_status,R.drawable.task_nocompleted);
                            helper.setText(R.id.complete_status,"未完成");
                            helper.setTextColor(R.id.complete_status,0xFFF85458);
                            helper.getView(R.id.arrow_right).setVisibility(View.INVISIBLE);
                        }

                    }
                }

                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not at bind time, because expanding
                        // or collapsing rows above shifts it.
                        int pos = helper.getAdapterPosition();
                        // An expanded node collapses whether or not it has children.
                        if (expandItem.isExpanded()) {
                            collapse(pos, false );
                        } else {
                            if(!expandItem.hasChild){
                                //底端item 跳转详情
                                onItemClick.onItemChildClick(expandItem);
                            }else{
                                // Null sub-items mean the children are not loaded yet. The
                                // callback receives the node and its current position to load
                                // them. A non-null list, even an empty one, is expanded in place.
                                if(expandItem.getSubItems()==null){
                                    onItemClick.onItemExpand(expandItem,pos);
                                }else{
                                    expand(pos, false);
                                }
                            }
                        }

                    }
                });
                break;
        }
    }
}
