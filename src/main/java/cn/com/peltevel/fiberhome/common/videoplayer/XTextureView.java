/*
 * A TextureView that wraps its SurfaceTexture in a Surface once one becomes available. It reports
 * create, update and destroy events to a single SurfaceCallBack, and can hand every touch to an
 * external GestureDetector. A consumer obtains the Surface through getSurface() after
 * onSurfaceCreated fires. The surface is null before availability and again after destruction.
 */
package cn.com.peltevel.fiberhome.common.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

public class XTextureView extends TextureView implements TextureView.SurfaceTextureListener{
	
	/**
	 * Non-null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed.
	 */
	private Surface surface;
	
	private SurfaceCallBack callBack;
	
	private GestureDetector mGD;
	
	public XTextureView(Context context) {
		super(context);
		init();
	}

	public XTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		
	}

	public XTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public  void setGestureDetector(GestureDetector gd){
		mGD=gd;
	}
	
	/**
	 * When a detector is set, every event goes to it and is reported as consumed, so TextureView's
	 * own touch handling never runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean resultIsBack;
		if(mGD==null){
			resultIsBack = super.onTouchEvent(event);
		}else{			
			mGD.onTouchEvent(event);
			resultIsBack= true;
		}
		return resultIsBack;
	}
	
	/**
	 * Registers this view as its own texture listener, so the surface callbacks below are the ones
	 * that fire.
	 */
	public void init(){
		setSurfaceTextureListener(this);
	}

	private boolean playFinished = false;

	/**
	 * If the surface already exists and is valid, onSurfaceCreated fires at once, so a callback
	 * registered after the texture appeared is not left waiting.
	 */
	public void setCallBack(SurfaceCallBack callBack) {
    	this.callBack = callBack;
    	if(surface != null && surface.isValid() && callBack != null){
    		callBack.onSurfaceCreated(this);
    	}
    }
	
	public Surface getSurface(){
		return surface;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
			int width, int height) {
		// Each availability creates a new Surface over the texture; this is what getSurface()
		// returns from now on.
		surface = new Surface(surfaceTexture);
		if(callBack != null){
    		callBack.onSurfaceCreated(this);
    	}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	/**
	 * Clears the surface before notifying the callback, so getSurface() returns null during
	 * onSurfaceDestroyed. Returning false tells TextureView not to release the SurfaceTexture
	 * itself.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		this.surface=null;
		if(callBack != null){
    		callBack.onSurfaceDestroyed(this);
    	}
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		// Runs on every frame the texture receives, so the callback's work here happens at frame
		// rate.
		if(callBack != null){
    		callBack.onSurfaceUpdate(this);
    	}
	}
	
	public interface SurfaceCallBack{
		void onSurfaceCreated(XTextureView view);
    	void onSurfaceUpdate(XTextureView view);
    	void onSurfaceDestroyed(XTextureView view);
    }

	private boolean isLoop;
	
	private String url;
}
