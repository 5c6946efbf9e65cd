/*
 * Task completion tree for an expandable list. Each ExpandItem is one organisation node with
 * member totals and finish counts, and the adapter library's base class holds its children.
 */
package cn.com.peltevel.fiberhome.http.response;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 任务完成情况
 */
public class TaskCompletionTxResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public List<ExpandItem> dataList;
    }

    public static class ExpandItem extends AbstractExpandableItem<ExpandItem> implements MultiItemEntity {
        public int id;
        public String linkId;
        public String name;
        public int allMemCount;//所有成员人数
        public int memFinishCount;//完成成员
        public int itemLevel;
        public String fullName;
        public int status;//任务状态 1停止
        public int taskId;//任务ID
        public int partyId;
        public int isComplete;
        public boolean hasChild;

        @Override
        public int getLevel() {
            return itemLevel;
        }

        @Override
        public int getItemType() {
            return 0;
        }
    }
}
