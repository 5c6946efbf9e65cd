package cn.com.peltevel.opensource.view.treelist;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a tree list: its id and parent id, the bean it shows (getObj), its place in the
 * tree and its expanded, checked and enabled states.
 */
public class Node {
    private int id;
    private int pId;
    private Object obj;
    private boolean isExpand;
    private boolean checked;
    private boolean enabled = true;
    private Node parent;
    private List<Node> children = new ArrayList<Node>();

    public Node(int id, int pId, Object obj) {
        this.id = id;
        this.pId = pId;
        this.obj = obj;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public Object getObj() {
        return obj;
    }

    public Node getParent() {
        return parent;
    }

    void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    /** Depth in the tree: 0 for a root. */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** Collapsing a node collapses its whole subtree. */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    /** A node shows when every ancestor is expanded. */
    public boolean isParentExpand() {
        return parent == null || (parent.isExpand() && parent.isParentExpand());
    }

    public boolean getCheckedState() {
        return checked;
    }

    public void setCheckedState(boolean checked) {
        this.checked = checked;
    }

    public boolean getEnableState() {
        return enabled;
    }

    public void setEnableState(boolean enabled) {
        this.enabled = enabled;
    }
}
