/*
 * Mutable integer width and height pair with public fields; nothing checks sign or range.
 */
package cn.com.peltevel.fiberhome.common.type;

public class YqSize {
    /**
     * 宽度
     */
    public int width;
    /**
     * 高度
     */
    public int height;

    public YqSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
