/*
 * Four font size levels, each tied to an int from 1 to 4, with a static lookup that turns such an
 * int into a size value.
 */
package cn.com.peltevel.fiberhome.base;

/**
 * 字体大小
 */

public enum MyTextSize {

    /**
     * For example NORMAL.getValue() gives 2, and getValue(2) returns 90.
     */
    LARGEST(4), LARGER(3), NORMAL(2), SMALLER(1);

    private final int value;

    private MyTextSize(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }

    /**
     * Maps 1 to 80, 2 to 90, 3 to 100 and 4 to 110; any other input, including 0, gets 100, the
     * same as level 3.
     */
    public static int getValue(int value) {
        int px;
        switch (value) {
            case 1:
                //偏小
                px = 80;
                break;

            case 2:
                //标准
                px = 90;
                break;

            case 4:
                //最大
                px = 110;
                break;

            case 3:
                //偏大
                px = 100;
                break;

            default:
                px = 100;
                break;
        }
        return px;
    }
}
