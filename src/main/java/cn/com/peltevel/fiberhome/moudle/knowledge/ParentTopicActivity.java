/*
 * Shows one parent topic as a single-group expandable list: the group header is the parent topic's
 * name and its rows are the topic's sub-topics, each opening TopicActivity when tapped.
 * startActivity packs the topic and the family-help flag into intent extras, initView reads them
 * back and builds the adapter from two parallel lists, and the inner adapter renders the rows.
 * onCreate and onDestroy register and unregister the activity with KnowledgeActivityManager as a
 * pair.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.GetTopicInfoResponse;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：知识库和家庭互助通用的热门话题列表（二级目录）
 */

public class ParentTopicActivity extends BaseActivity {
    private ExpandableListView expandableListView;
    private MyExpandableListAdapter adapter;
    private GetTopicInfoResponse.Topic parentTopic;
    /**
     * 是否是家庭互助进来的
     */
    private boolean isMyHelp;

    /**
     * The extra keys "parentTopic" and "isMyHelp" must match the ones initView reads, and the
     * topic travels as a Serializable extra, because initView reads it with getSerializableExtra.
     */
    public static void startActivity(Context context, GetTopicInfoResponse.Topic parentTopic, boolean isMyHelp){
        Intent intent = new Intent(context, ParentTopicActivity.class);
        intent.putExtra("parentTopic", parentTopic);
        intent.putExtra("isMyHelp", isMyHelp);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_knowledge_topic_parent;
    }

    @Override
    protected void initView() {
        // A missing flag defaults to false, which is the knowledge-base mode.
        isMyHelp = getIntent().getBooleanExtra("isMyHelp", false);
        titleView.removeAllMenu(false);
        titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back_black, 20, 20, onBackClickListener);
        // initView dereferences this topic's name and sub-topic list, so callers must pass a
        // non-null topic.
        parentTopic = (GetTopicInfoResponse.Topic) getIntent().getSerializableExtra("parentTopic");
        expandableListView = (ExpandableListView) findViewById(R.id.listview);
        // Removing the built-in indicator leaves the arrow drawn in getGroupView as the only
        // expand marker.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {//实现展开一个其他的自动关闭
                // Collapses every group except the one just opened, so at most one group stays
                // expanded; with the single group built below, the loop only skips index 0.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        // groupList and buddy are parallel by index, and each holds exactly one entry: the parent
        // name and that parent's sub-topic list.
        List<String> groupList = new ArrayList<>(); //组列表
        groupList.add(parentTopic.name);
        List<List<GetTopicInfoResponse.Topic>> buddy = new ArrayList<>();//子列表
        buddy.add(parentTopic.topicList);
        adapter = new MyExpandableListAdapter(this, groupList, buddy);
        expandableListView.setAdapter(adapter);
        // expandGroup fires the expand listener, which reads adapter, so the adapter must be
        // assigned before this call; the group opens at once so the sub-topics are visible on
        // entry.
        expandableListView.expandGroup(0);

    }

    @Override
    protected void initData() {

    }


    /**
     * Holds the header names in group and the row lists in buddy; position g in group pairs with
     * list g in buddy.
     */
    class MyExpandableListAdapter extends BaseExpandableListAdapter {
        private Context context;

        private List<String> group;//一级目录
        private List<List<GetTopicInfoResponse.Topic>> buddy; //二级目录

        LayoutInflater inflater;


        public MyExpandableListAdapter(Context context, List<String> group, List<List<GetTopicInfoResponse.Topic>> buddy) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.group = group;
            this.buddy = buddy;
        }

        public GetTopicInfoResponse.Topic getChild(int groupPosition, int childPosition) {

            return buddy.get(groupPosition).get(childPosition);
        }

        //子项ID
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        //二级目录
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call and convertView is not reused, so no
            // state from a recycled row carries over.
            View view = inflater.inflate(R.layout.layout_knowledge_child_item, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            View itemView = view.findViewById(R.id.item_view);
            final GetTopicInfoResponse.Topic topic = getChild(groupPosition, childPosition);
            tv_name.setText(topic.name);
            // The icon URL is made absolute through ResServer; the default avatar shows until the
            // load finishes, and the image is cropped to a circle.
            Glide.with(context).load(ResServer.getAbsCorpResUrl(topic.icon))
                    .placeholder(R.drawable.default_touxiang)
                    .bitmapTransform(new GlideCircleTransform(context))
                    .into(iv_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes only the sub-topic id together with this screen's flag, so the next
                    // screen stays in the same mode.
                    TopicActivity.startActivity(context, topic.id, isMyHelp);
                }
            });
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


        //一级目录
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            convertView = inflater.inflate(R.layout.layout_knowledge_group_item, null);
            TextView groupNameTextView = (TextView) convertView.findViewById(R.id.tv_name);
            groupNameTextView.setText(getGroup(groupPosition).toString());
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_icon);
            image.setImageResource(R.drawable.arrow_up);
            // The same up-arrow image is rotated 180 degrees when expanded, so one drawable serves
            // both states.
            image.setRotation(isExpanded ? 180 : 0);
            return convertView;
        }


        public boolean hasStableIds() {
            return true;
        }


        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        KnowledgeActivityManager.getInstance().onActivityCreated(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KnowledgeActivityManager.getInstance().onActivityDestroyed(this);
    }
}
