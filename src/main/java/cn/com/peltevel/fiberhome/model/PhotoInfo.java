/*
 * Serializable photo reference whose equality and hash depend only on url, so two entries with the
 * same url but different size or isOriginal count as equal in sets and maps.
 */
package cn.com.peltevel.fiberhome.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable{

	public String url;
	
	public boolean isOriginal;
	// 大小 （字节）
	public long size;
	
	public PhotoInfo(String url, long size) {
		super();
		this.url = url;
		this.size = size;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass())
			return false;

		PhotoInfo photo = (PhotoInfo) obj;
		return this.url.equals(photo.url);
	}

	@Override
	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}

}
