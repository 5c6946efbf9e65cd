/*
 * A serializable record of one local image or video, identified by its file path.
 */
package cn.com.peltevel.fiberhome.moudle.me.photo;

import java.io.Serializable;

public class LocalMedia implements Serializable{
	// Kept at the value computed before hashCode was added, so saved feedback drafts still load.
	private static final long serialVersionUID = 100628797925601216L;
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
			// Equality and hashCode both use only path, so two entries with the same path match
			// whatever their other fields hold, and two null paths are equal.
			return path == null ? item.path == null : path.equals(item.path);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
