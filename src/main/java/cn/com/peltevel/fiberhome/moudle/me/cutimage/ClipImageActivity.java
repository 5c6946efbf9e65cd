/*
 * Decodes the input file downsampled and cuts the largest centred crop of the requested aspect in
 * initData, keeping it in mClipped and showing it. The title's "使用" button calls save, which
 * compresses mClipped as JPEG to the output path. It then returns RESULT_OK with the input and
 * output paths. An input that cannot be decoded shows a toast and closes the screen.
 */
package cn.com.peltevel.fiberhome.moudle.me.cutimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the input picture to the largest centred area of the asked aspect (square by default),
 * shows it, and on "使用" writes it as JPEG to the output path and returns both paths.
 */
public class ClipImageActivity extends BaseActivity {

    /**
     * Bound on the decoded size: sampling stops once the longer side is at most twice this, 2160
     * px.
     */
    private static final int MAX_SIDE = 1080;
    private Bitmap mClipped;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_clip_image;
    }

    @Override
    protected void initView() {
        titleView.setTitle("裁剪");
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        }, "使用");
    }

    @Override
    protected void initData() {
        String input = getIntent().getStringExtra(PhotoActionHelper.EXTRA_INPUT);
        // Aspect values below 1 are raised to 1, which also keeps the later divisions by ax and ay
        // from dividing by zero.
        int ax = Math.max(1, getIntent().getIntExtra(PhotoActionHelper.EXTRA_ASPECT_X, 1));
        int ay = Math.max(1, getIntent().getIntExtra(PhotoActionHelper.EXTRA_ASPECT_Y, 1));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(input, opts);
        int sample = 1;
        // Only powers of two are tried. A 6000 px long side gives 6000 > 2160, then 3000 > 2160,
        // then 1500, so sample is 4.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE * 2) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        // A null input path skips decoding and takes the same failure branch as an unreadable
        // file.
        Bitmap source = input == null ? null : BitmapFactory.decodeFile(input, opts);
        if (source == null) {
            showToast("图片格式有误");
            finish();
            return;
        }
        int w = source.getWidth();
        // The height is derived from the full width first. For 1000×1500 at 3:4, h = 1333 fits,
        // giving offsets 0 and 83. For 1000×800 at 1:1, h = 1000 is too tall, so h = 800, w = 800
        // and the x offset is 100.
        int h = w * ay / ax;
        if (h > source.getHeight()) {
            h = source.getHeight();
            w = h * ax / ay;
        }
        mClipped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        ((ImageView) findViewById(R.id.img_clip)).setImageBitmap(mClipped);
    }

    private void save() {
        String output = getIntent().getStringExtra(PhotoActionHelper.EXTRA_OUTPUT);
        // try-with-resources closes the stream after compress. An IOException from opening or
        // closing the file shows a toast and keeps the screen open without a result.
        try (FileOutputStream out = new FileOutputStream(output)) {
            mClipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            showToast("保存失败");
            return;
        }
        Intent data = new Intent();
        // The input path is copied from the intent that started this screen, so the caller gets
        // back both paths it passed in.
        data.putExtra(PhotoActionHelper.EXTRA_INPUT, getIntent().getStringExtra(PhotoActionHelper.EXTRA_INPUT));
        data.putExtra(PhotoActionHelper.EXTRA_OUTPUT, output);
        setResult(RESULT_OK, data);
        finish();
    }
}
