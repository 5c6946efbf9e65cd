package cn.com.peltevel.fiberhome.common.videoplayer;

/**
 * 视频状态常量定义
 */

public enum VideoState {
	
	// 初始化
	INIT, 
	// 正在解析url
	PARSING,
	// 待准备播放
	PREPARING,
	// 准备好
	PREPARED,
	// 播放
	PLAYING,
	// 已暂停
	PAUSED,
	// 已停止
	STOPPED
	
}
