/*
 * Wraps one list row: a fixed layout type, its payload, a flag and a highlight string.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.create;

public class LayoutItem {
    // layout type of this item
    public final int layoutType;

    // the payload
    public Object data;

    public boolean showFlag;

    // 高亮的文字
    public String highLightStr;

    public LayoutItem(int layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }


        if (!(o instanceof LayoutItem)) {
            return false;
        }

        LayoutItem other = (LayoutItem) o;
        // Equality ignores showFlag and highLightStr. The receiver's data must be non-null,
        // because its equals is called directly.
        return (other.layoutType == this.layoutType) && this.data.equals(other.data);
    }
}
