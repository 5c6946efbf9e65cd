/*
 * A builder that gathers crop settings in fields and, in start, packs them as extras under the
 * EXTRA_ keys that ClipImageActivity reads back. The static getters read the same keys from the
 * result intent. Unless set, the aspect is 1:1 and the request code is Const.REQUEST_CLIP_IMAGE.
 * Setters may be called in any order before start, and the activity given to clipImage is the one
 * that receives the result.
 */
package cn.com.peltevel.fiberhome.moudle.me.cutimage;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts ClipImageActivity: clipImage(activity).input(path).output(path)[.aspectX(x).aspectY(y)]
 * .requestCode(code).start(). The result intent carries both paths.
 */
public class PhotoActionHelper {

    /**
     * These keys are shared with ClipImageActivity, so both sides always read and write the same
     * names.
     */
    static final String EXTRA_INPUT = "input";
    static final String EXTRA_OUTPUT = "output";
    static final String EXTRA_ASPECT_X = "aspectX";
    static final String EXTRA_ASPECT_Y = "aspectY";

    private final Activity activity;
    private String input;
    private String output;
    private int aspectX = 1;
    private int aspectY = 1;
    /**
     * Used unless requestCode() is called.
     */
    private int requestCode = Const.REQUEST_CLIP_IMAGE;

    private PhotoActionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PhotoActionHelper clipImage(Activity activity) {
        return new PhotoActionHelper(activity);
    }

    public PhotoActionHelper input(String input) {
        this.input = input;
        return this;
    }

    public PhotoActionHelper output(String output) {
        this.output = output;
        return this;
    }

    public PhotoActionHelper aspectX(int aspectX) {
        this.aspectX = aspectX;
        return this;
    }

    public PhotoActionHelper aspectY(int aspectY) {
        this.aspectY = aspectY;
        return this;
    }

    public PhotoActionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        // Input and output are passed even when never set; ClipImageActivity turns a null input
        // into its format-error toast.
        intent.putExtra(EXTRA_INPUT, input);
        intent.putExtra(EXTRA_OUTPUT, output);
        intent.putExtra(EXTRA_ASPECT_X, aspectX);
        intent.putExtra(EXTRA_ASPECT_Y, aspectY);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getInputPath(Intent data) {
        // A null intent gives null here instead of throwing.
        return data == null ? null : data.getStringExtra(EXTRA_INPUT);
    }

    public static String getOutputPath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_OUTPUT);
    }

    /**
     * The file's suffix with its dot, lower case (".jpg" when it has none): callers append it to
     * an object name.
     */
    public static String getPicSuffix(String path) {
        if (path == null) {
            return ".jpg";
        }
        // "/a/b.PNG" gives ".png"; "/a.b/c" has its dot before the last slash and gives ".jpg";
        // "/a/b." ends with its dot and also gives ".jpg".
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash && dot < path.length() - 1 ? path.substring(dot).toLowerCase() : ".jpg";
    }
}
