package cn.com.peltevel.fiberhome.moudle.statistic;

import org.junit.Test;

import java.util.List;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.fiberhome.database.StatModel;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

public class StatHelperTest extends AppTestBase {
    @Test
    public void countsAreMergedStoredAndUploaded() throws Exception {
        login();
        DataSupport.deleteAll(StatModel.class);
        StatHelper.increase(StatConstants.GLOBAL_BACKGROUND + 7);
        StatHelper.increase(StatConstants.GLOBAL_BACKGROUND + 7);
        StatHelper.addMenuItem(3);
        waitFor("the stored rows", () -> {
            List<StatModel> rows = DataSupport.findAll(StatModel.class);
            return rows.size() >= 2 && rows.stream().anyMatch(r -> r.getCnt() == 2);
        });
        // A day after the last upload, the rows go to the server and are cleared once it takes them.
        StatHelper.lastStatTime = 0;
        StatHelper.triggleUpload();
        waitFor("the upload", () -> DataSupport.count(StatModel.class) == 0 && StatHelper.lastStatTime > 0);
    }
}
