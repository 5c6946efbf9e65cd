/*
 * Maps the integer layout codes used for list items to constants; getTypeByValue matches on value,
 * not declaration order, and any unknown code, such as 99, becomes DEFAULT instead of null.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

public enum InfoLayoutType
{
	DEFAULT(0),
	VIDEO_BIG(1),
	VIDEO_TWO(2),
	VIDEO_SMALL(3),
	INFO_NORMAL(4),
	INFO_IMGS(6),
	INFO_BIGIMG(7),//大图
	INFO_TEXT(8),//文字
	ACTIVITY_NORMAL(5),
	JIFEN_NORMAL(9),
	ORDER_NORMAL(10),
	DEPARTMENT(11),
	BTN(12),
	TASKINFO(13),//在线任务
	TASKACTIVITY(14),//在线活动
	TASKACTIVITY_INFO(15);//在线活动信息

	InfoLayoutType(int value)
	{
		this.value = value;
	}

	public static InfoLayoutType getTypeByValue(int value) {
        for (InfoLayoutType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return DEFAULT;
    }

	public final int value;

}
