package cn.com.peltevel.fiberhome.common.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.util.MyCamParaUtils;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")

public class SmartCamera {
	private static final int MIN_PREVIEW_PIXELS = 480 * 320; // normal screen 
	private static final double MAX_ASPECT_DISTORTION = 0.15;
	
	private Camera mCamera = null;
	private Context mContext = null;
	private RelativeLayout mPreviewFrameLayout = null;
	/**
	 * Video record size: 320x240
	 */
	public static final int VIDEO_WIDTH = 320;
	public static final int VIDEO_HEIGHT = 240;

	private static final String TAG = "SmartCamera";

    public SmartCamera(Context context, RelativeLayout previewFrameLayout) {
		mContext = context;
		mPreviewFrameLayout = previewFrameLayout;
	}
	
	/**
	 * Open the camera with {@link SmartCamera} configuration, including
	 * preview size, record size and than on
	 * 
	 * @param cameratype
	 *            Should be {Camera.CameraInfo.CAMERA_FACING_FRONT or
	 *            Camera.CameraInfo.CAMERA_FACING_BACK}
	 * @return the camera obj we open
	 */
	public Camera openCamera(int cameratype) {
		// Delegates with the 320x240 record size; only the facing value picks the camera.
		return openCamera(VIDEO_WIDTH, VIDEO_HEIGHT, cameratype);
	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		Log.d("SmartCamera", "scale " + scale +" dpValue " + dpValue);
		// Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
		// 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Open the camera with {@link SmartCamera} configuration, including
	 * preview size, record size and than on
	 * @param videowith
	 *            Preferred camera video width
	 * @param videoheight
	 *            Preferred camera video height
	 * @param cameratype
	 *            Should be {Camera.CameraInfo.CAMERA_FACING_FRONT or
	 *            Camera.CameraInfo.CAMERA_FACING_BACK}
	 * @return the camera obj we open
	 */
	public Camera openCamera(int videowith, int videoheight, int cameratype) {

		// Only the first camera index whose facing equals cameratype is opened; later matches are
		// ignored.
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numCameras; i++) {
			Camera.getCameraInfo(i, info);

			if (info.facing == cameratype) {
				mCamera = Camera.open(i);
				break;
			}
		}

		// mCamera is still null here when no index matched, including on a device reporting zero
		// cameras.
		if (mCamera == null) {
			throw new RuntimeException("Unable to open camera");
		}

		// Parameters are applied before the layout is told to size itself, so setCameraPreviewSize
		// runs after the preview size is fixed.
		ajustCameraParams();
		// The cast throws ClassCastException if the view with this id is not a PreviewFrameLayout.
		PreviewFrameLayout layout = (PreviewFrameLayout) mPreviewFrameLayout
				.findViewById(R.id.previewframelayout1);	
		layout.setCameraPreviewSize();

		return mCamera;
	}
	
	private void ajustCameraParams() {
		Camera.Parameters parms = mCamera.getParameters();
	    List<int[]> fpsRanges = parms.getSupportedPreviewFpsRange();
	    // The list returned by getSupportedPreviewFpsRange() is ordered from
	    // less fps range to more fps range. We are having more fps if we can.
	    int[] maxFpsRange = fpsRanges.get(fpsRanges.size() - 1);

	    parms.setPreviewFpsRange(maxFpsRange[0], maxFpsRange[1]);
	    
	    DisplayMetrics dm = getScreenHW();
	    
	    {
		    // Both preview and picture sizes are chosen against the screen width in pixels.
		    Camera.Size PreviewS =MyCamParaUtils.getInstance().getPreviewSize(parms.getSupportedPreviewSizes(),dm.widthPixels);
		    parms.setPreviewSize(PreviewS.width, PreviewS.height);
	    }
	    {
		    Camera.Size PicviewS =MyCamParaUtils.getInstance().getPictureSize(parms.getSupportedPictureSizes(),dm.widthPixels);    
		    parms.setPictureSize(PicviewS.width, PicviewS.height);
	    }
	    // "auto" is the value of Camera.Parameters.FOCUS_MODE_AUTO.
	    if (parms.getSupportedFocusModes().contains("auto")) {
	        parms.setFocusMode("auto");
	    }


		// None of the edits above take effect until this call; changes made to parms afterwards
		// are not applied.
		mCamera.setParameters(parms);
		
		// Rotates only the on-screen preview by 90 degrees; preview frame data and pictures are
		// not rotated.
		mCamera.setDisplayOrientation(90);
	}
	
	public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
		mCamera.setPreviewDisplay(holder);
	}
	

	/**
	 * An IOException is printed and swallowed, so the caller gets no signal that binding failed.
	 */
	public void setPreviewTexture(SurfaceTexture mTexture){
		try {
			mCamera.setPreviewTexture(mTexture);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A second call does nothing once mCamera is null. If stopPreview throws, release is skipped
	 * and mCamera is kept.
	 */
	public void releaseCamera() {
        Log.d(TAG, "releasing camera");
        try{
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }	
        }catch(Exception e){
        	e.printStackTrace();
        }

	}
	
	private DisplayMetrics getScreenHW(){
		DisplayMetrics dm = new DisplayMetrics();  
		dm = mContext.getResources().getDisplayMetrics();  
		return dm;
	}

	/**
	 * These four calls need a camera opened by openCamera and not yet released, since mCamera is
	 * null otherwise.
	 */
	public void stopPreview() {
		mCamera.stopPreview();
	}

	public void startPreview() {
		mCamera.startPreview();
	}
	
	public void autoFocus(){
		// With a null callback the focus result is not reported.
		mCamera.autoFocus(null);
	}
	public void cancelAutoFocus(){
		mCamera.cancelAutoFocus();
	}

}
