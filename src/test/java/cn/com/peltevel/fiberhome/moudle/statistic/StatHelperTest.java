/*
 * Tests the usage-count pipeline: counts are merged into StatModel rows in the LitePal database,
 * and an upload sends those rows and then deletes them. StatHelper.lastStatTime is static state
 * that both tests set. Setting it to 0 makes the next trigger treat an upload as due, and a
 * positive value afterwards marks that an upload finished. Each test deletes all rows first, so
 * earlier rows cannot skew the counts.
 */
package cn.com.peltevel.fiberhome.moudle.statistic;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.List;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.fiberhome.database.StatModel;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import static org.junit.Assert.assertEquals;

public class StatHelperTest extends AppTestBase {
    @Test
    public void countsAreMergedStoredAndUploaded() throws Exception {
        login();
        DataSupport.deleteAll(StatModel.class);
        StatHelper.increase(StatConstants.GLOBAL_BACKGROUND + 7);
        // Two increases of the same type are merged into one row whose count is 2.
        StatHelper.increase(StatConstants.GLOBAL_BACKGROUND + 7);
        StatHelper.addMenuItem(3);
        waitFor("the stored rows", () -> {
            List<StatModel> rows = DataSupport.findAll(StatModel.class);
            // At least two rows, one for the merged type and one for the menu item, and one of
            // them with a count of 2.
            return rows.size() >= 2 && rows.stream().anyMatch(r -> r.getCnt() == 2);
        });
        // A day after the last upload, the rows go to the server and are cleared once it takes them.
        StatHelper.lastStatTime = 0;
        // Because lastStatTime is 0, this trigger counts as a day after the last upload.
        StatHelper.triggleUpload();
        // Success means every row is gone and lastStatTime has been stamped.
        waitFor("the upload", () -> DataSupport.count(StatModel.class) == 0 && StatHelper.lastStatTime > 0);
    }

    @Test
    public void countsMadeWhileUploadingAreKeptForTheNextUpload() throws Exception {
        login();
        DataSupport.deleteAll(StatModel.class);
        StatModel one = new StatModel();
        one.setType(StatConstants.GLOBAL_BACKGROUND + 7);
        one.setCnt(1);
        StatTransaction.processTrasaction(one);
        // Running the main looper's queued work stores this first count before the upload starts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        StatHelper.lastStatTime = 0;
        StatTransaction.uploadTransaction();
        // the server's answer waits for the main thread; one more count comes in meanwhile
        long end = System.currentTimeMillis() + 60000;
        // Spins while the main looper has nothing queued, meaning until the server's answer is
        // posted, for at most 60 seconds.
        while (Shadows.shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // This second count arrives after the upload has read its rows but before its answer is
        // handled.
        StatTransaction.processTrasaction(one);
        waitFor("the upload", () -> StatHelper.lastStatTime > 0);
        List<StatModel> rows = DataSupport.findAll(StatModel.class);
        // One row remains with count 1: the upload deleted only what it sent, not the count made
        // meanwhile.
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getCnt());
    }
}
