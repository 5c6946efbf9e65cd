/*
 * Request subclass whose msgId and type start unset, so the caller must fill them before use. It
 * also holds a String field named dataJson. A nested class of the same name holds news, user,
 * play-time, network and duration values as typed fields. The field is plain text and the nested
 * class is a separate Serializable bean, so the two should not be confused when editing.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.io.Serializable;

public class Request110 extends Request {
	public String msgId;
	public int type;
	public String dataJson;

	/**
	 * Serializable bean with public fields plus accessors. totalDuration has no getter or setter,
	 * so it can only be read or written directly.
	 */
	public static class dataJson implements Serializable {
		public String newsId;
		public String userId;
		public String playBeginTime;
		public String playEndTime;
		public String playTime;
		public int networkType;
		public int totalTime;
		public int totalDuration;

		public int getTotalTime() {
			return totalTime;
		}

		public void setTotalTime(int totalTime) {
			this.totalTime = totalTime;
		}

		public String getNewsId() {
			return newsId;
		}

		public String getPlayBeginTime() {
			return playBeginTime;
		}

		public String getUserId() {
			return userId;
		}

		public String getPlayEndTime() {
			return playEndTime;
		}

		public String getPlayTime() {
			return playTime;
		}

		public int getNetworkType() {
			return networkType;
		}

		public void setNewsId(String newsId) {
			this.newsId = newsId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setPlayBeginTime(String playBeginTime) {
			this.playBeginTime = playBeginTime;
		}

		public void setPlayEndTime(String playEndTime) {
			this.playEndTime = playEndTime;
		}

		public void setPlayTime(String playTime) {
			this.playTime = playTime;
		}

		public void setNetworkType(int networkType) {
			this.networkType = networkType;
		}

		/**
		 * Includes newsId, userId, the three play-time strings and networkType. totalTime and
		 * totalDuration do not appear in the result.
		 */
		@Override
		public String toString() {
			return "dataJson [newsId=" + newsId + ", userId=" + userId + ", playBeginTime=" + playBeginTime + ", playEndTime=" + playEndTime + ", playTime=" + playTime + ", networkType=" + networkType + "]";
		}

	}
}
