/*
 * Integer request codes that tag the results of image clipping and photo capture.
 */
package cn.com.peltevel.fiberhome.moudle.me.cutimage;

public interface Const {
    /**
     * 请求码
     */
    int REQUEST_CLIP_IMAGE = 2028;
    int REQUEST_TAKE_PHOTO = 2029;

}
