/*
 * Extends the comment image picker with a camera cell as the first grid entry. A photo taken to
 * fileName is moved to a new file and added to the chosen paths when the camera returns.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Intent;
import android.widget.BaseAdapter;

import cn.com.peltevel.fiberhome.model.Image;

import java.io.File;
import java.util.List;

/**
 * 同 SelectImage，网格第一格为拍照：拍好的照片存到 fileName，回来后加入已选。
 */
public class SelectImage2 extends SelectImage {

    private String fileName;

    @Override
    protected BaseAdapter createAdapter(List<Image> list) {
        // The capture path is fixed when the adapter is made and handed to it, so the camera
        // writes to this file.
        fileName = new File(getExternalCacheDir(), "comment_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        // The null entry takes grid position 0 for the camera cell, moving every gallery image
        // down by one.
        list.add(0, null);
        return new CommentAdapter2(this, list, fileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo is kept only if the file exists, it is not already chosen, and fewer than 3
        // images are chosen.
        if (resultCode == RESULT_OK && new File(fileName).exists() && !CommentActivity.imagePathList.contains(fileName)
                && CommentActivity.imagePathList.size() < 3) {
            // The photo is moved to a new name so the saved image is not overwritten when the next
            // capture reuses fileName.
            File saved = new File(getExternalCacheDir(), "comment_" + System.currentTimeMillis() + ".jpg");
            if (new File(fileName).renameTo(saved)) {
                CommentActivity.imagePathList.add(saved.getAbsolutePath());
                update();
            }
        }
    }
}
