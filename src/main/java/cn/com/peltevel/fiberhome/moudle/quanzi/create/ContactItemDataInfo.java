/*
 * Pairs a drawable id with a string id; CompanyItemViewHolder shows them as the icon and label.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.create;

public class ContactItemDataInfo {
    public int itemResId;
    public int itemNameId;

    public ContactItemDataInfo(int itemResId, int itemNameId) {
        this.itemResId = itemResId;
        this.itemNameId = itemNameId;
    }
}
