/*
 * Public-field record for a node with a parentId, name, counts, level and flags.
 */
package cn.com.peltevel.fiberhome.moudle.party;

public class TaskNode {
    public String id;
    public String parentId;
    public String name;
    public int number;
    public int total;
    public int level;
    public boolean isExpland;
    public boolean hasChild;
}
