/*
 * Turns a list of annotated beans into a tree of Node objects and feeds its visible rows to a
 * ListView. build reads each bean by reflection in toNode, links children to parents by id, then
 * walks the roots depth first into mAllNodes, opening nodes above defaultExpandLevel.
 * filterVisible then keeps in mNodes only the nodes whose ancestors are all open. Every row method
 * reads mNodes, so any change to expanded state must be followed by filterVisible, which
 * notifyDataSetChanged does. Subclasses draw each row in getConvertView.
 */
package cn.com.peltevel.opensource.view.treelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.TreeNodeIsChecked;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter of a ListView that shows a tree. The beans carry their id, parent id, shown object and
 * expanded (and checked) state in fields marked with @TreeNodeId, @TreeNodePid, @TreeNodeLabel,
 * @TreeNodeIsExpand (and @TreeNodeIsChecked). mAllNodes holds every node in tree order, mNodes the
 * visible ones. A tap on a row expands or collapses it, then tells the OnTreeNodeClickListener.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position, View view);
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Every node, with each parent directly before its subtree and the roots in bean order; only
     * build replaces this list.
     */
    protected List<Node> mAllNodes;
    /**
     * The rows shown, in the same order as mAllNodes; a ListView position indexes this list once
     * the list's own header rows are taken away.
     */
    protected List<Node> mNodes;
    private OnTreeNodeClickListener onTreeNodeClickListener;
    /**
     * When false, a tap never closes an open root, though it can still open a closed one.
     */
    private boolean rootNodeCanCollapse = true;

    /**
     * Builds the tree at once, so the reflection errors of toNode reach the caller. It also takes
     * over the list's item click listener, so setting another one on mTree replaces the
     * expand-on-tap behaviour.
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        build(datas, defaultExpandLevel);
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list header shifts the positions.
                int index = position - ((ListView) parent).getHeaderViewsCount();
                if (index < 0 || index >= mNodes.size()) {
                    return;
                }
                // Opening or closing only adds or removes rows after this one, since a node's
                // subtree follows it in tree order. So index still points at the tapped node when
                // the listener reads it.
                expandOrCollapse(index);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(mNodes.get(index), index, view);
                }
            }
        });
    }

    /** Rebuilds the tree from new beans. */
    public void resetData(List<T> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        build(datas, defaultExpandLevel);
        notifyDataSetChanged();
    }

    /**
     * Example with beans (id, pId) (1,0), (2,1), (3,1), (4,2) and defaultExpandLevel 1: no bean
     * has id 0, so node 1 is a root. mAllNodes becomes 1, 2, 4, 3, and only node 1 is opened, so
     * mNodes is 1, 2, 3. A null list gives an empty tree.
     */
    private void build(List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        Map<Integer, Node> byId = new HashMap<Integer, Node>();
        if (datas != null) {
            for (T t : datas) {
                Node node = toNode(t);
                nodes.add(node);
                // With two beans of one id the later one wins here, so children naming that id
                // hang under it.
                byId.put(node.getId(), node);
            }
        }
        List<Node> roots = new ArrayList<Node>();
        for (Node node : nodes) {
            // A node that names itself as parent, or names a parent id no bean has, becomes a
            // root.
            Node parent = node.getId() == node.getpId() ? null : byId.get(node.getpId());
            if (parent != null) {
                node.setParent(parent);
                parent.getChildren().add(node);
            } else {
                roots.add(node);
            }
        }
        mAllNodes = new ArrayList<Node>();
        for (Node root : roots) {
            addInOrder(root, defaultExpandLevel);
        }
        filterVisible();
    }

    private void addInOrder(Node node, int defaultExpandLevel) {
        mAllNodes.add(node);
        // Opens only nodes with children at a depth below defaultExpandLevel. An expanded state
        // read from the bean is kept and never cleared here.
        if (node.getLevel() < defaultExpandLevel && !node.isLeaf()) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addInOrder(child, defaultExpandLevel);
        }
    }

    /**
     * Only fields declared in the bean's own class are read, not inherited ones. A field with none
     * of the annotations leaves the default 0, null or false. A field with several of them is read
     * for the first match in this chain only.
     */
    private Node toNode(T t) throws IllegalAccessException {
        int id = 0, pId = 0;
        Object obj = null;
        boolean expand = false, checked = false;
        for (Field f : t.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (f.isAnnotationPresent(TreeNodeId.class)) {
                id = f.getInt(t);
            } else if (f.isAnnotationPresent(TreeNodePid.class)) {
                pId = f.getInt(t);
            } else if (f.isAnnotationPresent(TreeNodeLabel.class)) {
                obj = f.get(t);
            } else if (f.isAnnotationPresent(TreeNodeIsExpand.class)) {
                expand = f.getBoolean(t);
            } else if (f.isAnnotationPresent(TreeNodeIsChecked.class)) {
                checked = f.getBoolean(t);
            }
        }
        Node node = new Node(id, pId, obj);
        // The node has no children yet, so this sets its own state only.
        node.setExpand(expand);
        node.setCheckedState(checked);
        return node;
    }

    private void filterVisible() {
        mNodes = new ArrayList<Node>();
        for (Node node : mAllNodes) {
            // isParentExpand walks up every ancestor, so each refilter costs the number of nodes
            // times the depth.
            if (node.isParentExpand()) {
                mNodes.add(node);
            }
        }
    }

    /** Expands or collapses the visible row at position; a root stays open unless allowed. */
    public void expandOrCollapse(int position) {
        Node node = mNodes.get(position);
        // A leaf has nothing to show, so a tap on one changes nothing. A position outside mNodes
        // throws from the get above.
        if (node == null || node.isLeaf()) {
            return;
        }
        if (node.isExpand() && node.isRoot() && !rootNodeCanCollapse) {
            return;
        }
        // Closing also closes every descendant, so reopening shows only the direct children.
        node.setExpand(!node.isExpand());
        filterVisible();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Nodes added or expanded by the callers show from here on.
        if (mAllNodes != null) {
            // Refiltering here lets callers change expanded state in mAllNodes and just call
            // notifyDataSetChanged. The null check covers a call before build has run.
            filterVisible();
        }
        super.notifyDataSetChanged();
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        this.onTreeNodeClickListener = listener;
    }

    public void setRootNodeCanCollapse(boolean canCollapse) {
        this.rootNodeCanCollapse = canCollapse;
    }

    public boolean getRootNodeCanCollapse() {
        return rootNodeCanCollapse;
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position, so a row's id changes when rows above it open or close.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        // The padding set next replaces any padding getConvertView gave; a node at level 2, for
        // example, starts 60 px in.
        convertView = getConvertView(node, position, convertView, parent);
        // Each level is indented by 30px.
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    /**
     * Returns the row for node. convertView may be a recycled row of any level, and the result
     * must not be null, since getView sets its padding.
     */
    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    /** The current tree as beans again (ids, parents, states), to rebuild it later. */
    public abstract List<T> convertDataToBeanList();
}
