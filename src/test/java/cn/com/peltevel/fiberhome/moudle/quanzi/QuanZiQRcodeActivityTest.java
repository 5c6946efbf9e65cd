package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupInfoActivity;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupInfoActivityTest;

import static org.junit.Assert.assertTrue;

/** A circle's QR card, as the IM group info screen opens it: the code names the circle and its type. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuanZiQRcodeActivityTest extends CircleTestBase {
    @Test
    public void qrCardCarriesTheCircle() throws Exception {
        login();
        String id = GroupInfoActivityTest.createGroup(2, "市场部工作圈", "10002");
        GroupInfoActivity info = open(GroupInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("groupId", id));
        waitFor("the circle's info", () -> texts(info).contains("市场部工作圈"));
        info.findViewById(R.id.quan_erweima_view).performClick();
        QuanZiQRcodeActivity card = next(info);
        assertTrue(texts(card), texts(card).contains("市场部工作圈"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.quan_qr_code)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        assertTrue(code, code.startsWith(id + "#2"));
    }
}
