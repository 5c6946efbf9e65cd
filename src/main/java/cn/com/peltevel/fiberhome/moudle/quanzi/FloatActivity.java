/*
 * Keeps an activity only while the screen is off. If it starts while the screen is on, it finishes
 * at once. A receiver registered in onCreate finishes it and moves its task to the back when the
 * screen turns on or the user unlocks. onDestroy unregisters that receiver.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

public class FloatActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // Screen-off is also registered, but onReceive ignores it; only screen-on and
            // user-present close the activity.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.setPriority(1000);
            registerReceiver(screenListener, filter);


    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("FloatAct","onStart");
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Covers starting while the screen is already on, when no screen-on broadcast will arrive.
        if(powerManager.isScreenOn()){
            finish();
            moveTaskToBack(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("FloatAct","onResume");
    }

    BroadcastReceiver screenListener = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
                moveTaskToBack(true);
                finish();
            }else if(Intent.ACTION_USER_PRESENT.equals(intent.getAction())){
                moveTaskToBack(true);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenListener);
    }


}
