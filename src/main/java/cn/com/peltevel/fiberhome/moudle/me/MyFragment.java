package cn.com.peltevel.fiberhome.moudle.me;

import cn.com.peltevel.R;

/**
 * The user level badges, by level (index 0 for level 0).
 */
public class MyFragment {
    public static final int[] levelIcons = {R.drawable.level_0, R.drawable.level_1, R.drawable.level_2,
            R.drawable.level_3, R.drawable.level_4, R.drawable.level_5, R.drawable.level_6,
            R.drawable.level_7, R.drawable.level_8, R.drawable.level_9};
}
