/*
 * Opens the service agreement with no login, waits for the server's agreement text to be loaded
 * into the web view, then checks that agreeing stores the isAgree preference, starts the guide
 * screen and finishes this one.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.DaoHangPageActivity;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServiceAgreementActivityTest extends AppTestBase {
    @Test
    public void agreementFromTheServerIsAgreedToOnceThenTheGuide() throws Exception {
        // As the launcher opens it on a first start, before any login.
        ServiceAgreementActivity a = open(ServiceAgreementActivity.class, new Intent(RuntimeEnvironment.getApplication(), ServiceAgreementActivity.class));
        WebView web = (WebView) a.findViewById(R.id.webview);
        // The null check comes first because getLastLoadDataWithBaseURL is null until
        // loadDataWithBaseURL has been called.
        waitFor("the agreement", () -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null
                && Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("服务协议"));
        a.findViewById(R.id.btn_agree).performClick();
        // The preference is read back with a default of false, so only the button's write can make
        // this pass.
        assertTrue(PreferenceUtils.getPrefBoolean(a, "isAgree", false));
        assertEquals(DaoHangPageActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
