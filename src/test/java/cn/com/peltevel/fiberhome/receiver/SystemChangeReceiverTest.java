/*
 * Checks that MainActivity's circle tab, opened with tabIndex 1, marks its title offline when
 * connectivity drops and clears the mark when it returns. network() sets the shadowed active
 * network to a Wi-Fi connection in the given state. It then broadcasts CONNECTIVITY_ACTION so
 * receivers in the app react.
 */
package cn.com.peltevel.fiberhome.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.fiberhome.moudle.MainActivity;

/** The app's connectivity receiver tells the screens: the circle tab's title says when it is offline. */
public class SystemChangeReceiverTest extends AppTestBase {
    private static void network(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are state, type, subtype, available and connected. Available is always
        // true; connected follows the flag.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void circleTabShowsTheConnectionState() throws Exception {
        login();
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabIndex", 1));
        waitFor("the circle list", () -> texts(main).contains("研发部工作圈"));
        network(false);
        waitFor("the offline title", () -> texts(main).contains("圈子（未连接）"));
        network(true);
        // Back online, the offline suffix must go while the plain title stays.
        waitFor("the title", () -> !texts(main).contains("圈子（未连接）") && texts(main).contains("圈子"));
    }
}
