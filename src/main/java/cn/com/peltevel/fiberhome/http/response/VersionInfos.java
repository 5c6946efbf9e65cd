/*
 * Update check result holding the latest version code and name, and the full download address with
 * its checksum, size and log. It also carries an array of incremental patches, each keyed by an
 * old and a new version code.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;

/** 版本更新 */
public class VersionInfos implements Serializable {
	/** 备注 */
	public String remark;
	/** 版本 */
	public String versionname;
	/** 最新版本号 */
	public int lastcode;
	/** 下载地址 */
	public String downloadaddr;
	/** 是否需要更新 */
	public boolean isneed;
	public String md5;
	public String log;
	public String length;
	//增量升级信息表
	public PatchInfo[] patchs;
	


	@Override
	public String toString() {
		// Leaves isneed, length and patchs out of the text.
		return "VersionInfos [remark=" + remark + ", versionname=" + versionname + ", lastcode=" + lastcode
				+ ", downloadaddr=" + downloadaddr + ", log="+log+", md5="+md5+"]";
	}
	/**
	 * 增量升级信息表
	 * */
	public static class   PatchInfo implements Serializable {
		public int NewVersionCode;//服务器最新版本号
		public String patchMd5;//增量包MD5
		public String patchUrl;//增量包下载地址
		public String size;//增量包大小
		public int  oldVersionCode;//老版本号


	}
}
