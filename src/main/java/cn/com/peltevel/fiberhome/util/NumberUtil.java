/*
 * Spells a positive integer of up to five digits in Chinese numerals by writing the leading digit
 * with its unit and recursing on the remainder. GetCH maps a single digit 1 to 9; any other value,
 * zero included, gives an empty string.
 */
package cn.com.peltevel.fiberhome.util;

public class NumberUtil {
	/**
	 * 数字转中文字符
	 */
	public static String toCH(int intInput) {
		String si = String.valueOf(intInput);
		String sd = "";
		if (si.length() == 1) // 个
		{
			sd += GetCH(intInput);
			return sd;
		} else if (si.length() == 2)// 十
		{
			// Ten to nineteen drop the leading 一: 15 gives "十五", and 10 gives "十" because toCH(0)
			// is empty.
			if (si.substring(0, 1).equals("1"))// 一十
			{
				sd += "十";
			} else
			{
				sd += (GetCH(intInput / 10) + "十");
			}
			sd += toCH(intInput % 10);
		} else if (si.length() == 3)// 百
		{
			sd += (GetCH(intInput / 100) + "百");
			// A gap after the unit becomes one 零: 105 gives "一百零五"; a zero remainder adds nothing,
			// so 100 gives "一百".
			if (intInput % 100 != 0 && String.valueOf((intInput % 100)).length() < 2) {
				sd += "零";
			}
			// Teens after a higher unit get the 一 that the two-digit branch leaves out: 115 gives
			// "一百一十五".
			if (intInput % 100 >= 10 && intInput % 100 < 20) {
				sd += "一";
			}
			sd += toCH(intInput % 100);
		} else if (si.length() == 4)// 千
		{
			// Same pattern one unit up: 1005 gives "一千零五" and 1050 gives "一千零五十".
			sd += (GetCH(intInput / 1000) + "千");if (intInput % 1000 != 0 && String.valueOf((intInput % 1000)).length() < 3) {
			sd += "零";
		}
			if (intInput % 1000 >= 10 && intInput % 1000 < 20) {
				sd += "一";
			}
			sd += toCH(intInput % 1000);
		} else if (si.length() == 5)// 万
		{
			sd += (GetCH(intInput / 10000) + "萬");
			if (intInput % 10000 != 0 && String.valueOf((intInput % 10000)).length() < 4) {
				sd += "零";
			}
			if (intInput % 10000 >= 10 && intInput % 10000 < 20) {
				sd += "一";
			}
			sd += toCH(intInput % 10000);
		}

		// Numbers of six or more digits match no branch and come back as an empty string.
		return sd;
	}

	private static String GetCH(int input) {
        String sd = "";
        switch (input) {
        case 1:
                sd = "一";
                break;
        case 2:
                sd = "二";
                break;
        case 3:
                sd = "三";
                break;
        case 4:
                sd = "四";
                break;
        case 5:
                sd = "五";
                break;
        case 6:
                sd = "六";
                break;
        case 7:
                sd = "七";
                break;
        case 8:
                sd = "八";
                break;
        case 9:
                sd = "九";
                break;
        }
        return sd;
	}


}
