/*
 * Maps a family role name to a display colour and two drawable resources, chosen in the
 * constructor by exact string match.
 */
package cn.com.peltevel.fiberhome.model;

import cn.com.peltevel.R;

public class FamilyType {

	@Override
	public String toString() {
		return "FamilyType [name=" + name + ", textColor=" + textColor
				+ ", icon=" + icon + ", bg=" + bg + "]";
	}

	public String name;
	public String textColor;
	public int icon;
	public int bg;

	public FamilyType(String name) {
		super();

		this.name = name;
		// Matching is exact and case-sensitive; a name outside the six listed leaves textColor
		// null and icon and bg at 0, and a null name throws NullPointerException.
		if (name.equals("爸爸") || name.equals("儿子") || name.equals("更多")) {
			this.textColor = "#00aeef";
			icon = R.drawable.family_type_bg_blue_add;
			bg = R.drawable.family_type_bg_blue;
		} else if (name.equals("妈妈") || name.equals("爱人")) {
			this.textColor = "#f8a900";
			icon = R.drawable.family_type_bg_yelow_add;
			bg = R.drawable.family_type_bg_yelow;
		} else if (name.equals("女儿")) {
			this.textColor = "#f05e4b";
			icon = R.drawable.family_type_bg_red_add;
			bg = R.drawable.family_type_bg_red;
		}
	}

}
