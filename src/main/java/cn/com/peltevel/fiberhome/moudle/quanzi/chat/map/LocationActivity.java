/*
 * Runs the send-location flow in two steps. initData asks a LocationWrapper for the current
 * position and, on success, opens LocationAjustActivity for a result with that position.
 * onActivityResult then turns the adjusted Chat.LocationInfo into "lat", "lon" and "address"
 * extras for whoever started this screen. The activity finishes when locating fails or when the
 * adjust screen returns.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

/**
 * Picks a place to send: locates the user, lets the place be adjusted on the map
 * (LocationAjustActivity) and hands "lat", "lon" and "address" back to the chat.
 */
public class LocationActivity extends BaseActivity {

    private static final int REQUEST_CODE_AJUST = 1;

    private LocationWrapper locationWrapper;

    public static void intoLocationForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LocationActivity.class), requestCode);
    }

    /** Picture of the map around a place (lat first, then lon), for location messages. */
    public static String makeUrlPicByPosition(double lat, double lon) {
        // pos puts lon before lat, the reverse of the parameter order. For example, lat 30.5 and
        // lon 114.3 give "114.3,30.5", which is used both as the map centre and as the marker
        // position.
        String pos = lon + "," + lat;
        return "https://restapi.amap.com/v3/staticmap?location=" + pos + "&zoom=16&size=480*240&markers=mid,,A:" + pos;
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_location;
    }

    @Override
    protected void initView() {
        TitleView title = (TitleView) findViewById(R.id.titleView);
        title.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setTitle("位置");
        // Both map views and the reset button are hidden, because this screen only fetches the
        // position; layout_pro is the part left showing.
        findViewById(R.id.bmapView).setVisibility(View.GONE);
        findViewById(R.id.gmapView).setVisibility(View.GONE);
        findViewById(R.id.btn_reset_map).setVisibility(View.GONE);
        findViewById(R.id.layout_pro).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        locationWrapper = new LocationWrapper(new LocationWrapper.RequestCallback() {
            @Override
            public void onSuccess(Chat.LocationInfo location) {
                // The adjust screen's answer comes back to onActivityResult under
                // REQUEST_CODE_AJUST.
                LocationAjustActivity.intoLocationForResult(LocationActivity.this, location, REQUEST_CODE_AJUST);
            }

            @Override
            public void onFailure() {
                // Without a position there is nothing to adjust, so the screen closes with no
                // result set.
                showToast("定位失败，请检查定位权限");
                finish();
            }
        });
        locationWrapper.requestLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and do not finish the activity.
        if (requestCode != REQUEST_CODE_AJUST) {
            return;
        }
        // A cancelled or empty return still reaches finish below, but without setResult, so the
        // caller gets the default cancelled result.
        if (resultCode == RESULT_OK && data != null) {
            Chat.LocationInfo info = (Chat.LocationInfo) data.getSerializableExtra(LocationAjustActivity.KEY_LOCATION);
            setResult(RESULT_OK, new Intent()
                    .putExtra("lat", info.lat)
                    .putExtra("lon", info.lon)
                    .putExtra("address", info.ajustAddress));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // locationWrapper is only created in initData, and the check lets onDestroy run even if
        // that never happened. Location updates are stopped before the wrapper is destroyed.
        if (locationWrapper != null) {
            locationWrapper.stopLocation();
            locationWrapper.destroy();
        }
        super.onDestroy();
    }
}
