/*
 * Keeps a single process-wide record of which XVideoView is playing, so that starting one view
 * stops the other. Callers go through vpManager() and then playVideo, pauseCurrentVideo,
 * resumeCurrentVideo or stopCurrentVideo, each of which locks the singleton while it reads or
 * replaces currentVideo.
 */
package cn.com.peltevel.fiberhome.common.videoplayer;

/**
 * 视频播放管理类，保证一个时间段只能播放一个视频
 */

public class VideoPlayerManager {

	// 当前播放的控件
	private XVideoView currentVideo;

	// 单例模式
	private static VideoPlayerManager manager;

	/**
	 * Private so that vpManager() is the only way to get an instance.
	 */
	private VideoPlayerManager() {
	}

	/**
	 * Creates the instance lazily under the class lock, so concurrent first calls still share one
	 * manager.
	 */
	public static VideoPlayerManager vpManager() {
		synchronized (VideoPlayerManager.class) {
			if (manager == null) {
				manager = new VideoPlayerManager();
			}
		}
		return manager;
	}

	/**
	 * 播放新的视频，先销毁前一个视频
	 * @param videoView
	 */
	public void playVideo(XVideoView videoView) {
		// When the same view is passed again, it is not stopped; start() is simply called on it
		// again. A different view is stopped before the new one starts.
		synchronized (this) {
			// 如果当前有视屏在播放
			if (currentVideo != null) {
				// 如果新的视屏和已经播放的视屏不是同一个
				if (videoView != currentVideo) {
					// 停止旧播放的视屏
					currentVideo.stopPlayback();
				}
			}
			// 播放新的视频
			videoView.start();
			// 保存当前正在播放的视频为全局
			this.currentVideo = videoView;
		}
	}

	/**
	 * The reference is cleared only when the view reports a playback state; otherwise it is kept,
	 * and later pause or resume calls still act on it.
	 */
	public void stopCurrentVideo() {
		synchronized (this) {
			if (currentVideo != null) {
				if(currentVideo.isInPlaybackState()){
					currentVideo.stopPlayback();
					this.currentVideo = null;
				}
			}
		}
	}
	
	/**
	 * Pauses only while the view reports that it is playing, so a repeated call does nothing.
	 */
	public void pauseCurrentVideo() {
		synchronized (this) {
			if (currentVideo != null) {
				if (currentVideo.isPlaying()) {
					currentVideo.pause();
				}
			} 
		}
	}

	/**
	 * Restarts only a view that reports being paused; stopped or unprepared views are left alone.
	 */
	public void resumeCurrentVideo() {
		synchronized (this) {
			if (currentVideo != null) {
				if (currentVideo.isPause()) {
					currentVideo.start();
				}
			} 
		}
	}

}
