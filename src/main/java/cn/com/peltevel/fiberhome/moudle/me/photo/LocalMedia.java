package cn.com.peltevel.fiberhome.moudle.me.photo;

import java.io.Serializable;

public class LocalMedia implements Serializable{
	public static final int TYPE_PIC = 1;
	public static final int TYPE_VIDEO = 2;
	public int type;
	public String path;
	public String name;
	public long duration;
	public long lastUpdateAt;
	public boolean isOriginal;
	public long size;

	public LocalMedia() {

	}

	public LocalMedia(String path) {
		this.path = path;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof LocalMedia) {
			LocalMedia item = (LocalMedia) o;
			return path.equals(item.path);
		} else {
			return false;
		}
	}
}
