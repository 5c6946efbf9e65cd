package cn.com.peltevel.fiberhome.moudle.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论配图：选图页（SelectImage / SelectImage2）共用的已选图片路径，最多 3 张。
 */
public final class CommentActivity {

    public static List<String> imagePathList = new ArrayList<>();

    private CommentActivity() {
    }
}
