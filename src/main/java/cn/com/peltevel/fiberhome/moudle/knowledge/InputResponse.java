/*
 * Carries the outcome of an input step. code is CODE_SUCCESS or a negative failure code for empty
 * or too-long input, alongside a message and a list of picture attachments.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import cn.com.peltevel.fiberhome.moudle.knowledge.article.ArticleDescriptionActivity;

import java.io.Serializable;
import java.util.List;

public class InputResponse implements Serializable {

    public static final int CODE_FAIL_EMPTY = -1;
    public static final int CODE_FAIL_TOO_LONG = -2;
    public static final int CODE_SUCCESS = 0;

    public int code;
    public String message;
    public List<ArticleDescriptionActivity.ArticlePictureUpload> attachList;
}
