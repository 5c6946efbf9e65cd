package cn.com.peltevel.fiberhome.moudle;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The department rows of a circle's organisation tree (layout list_content_quanzi_department):
 * ViewHolder keeps one row's views.
 */
public class QuanZiDepartmentLayout {

    public static class ViewHolder {
        public ImageView expandIcon;
        public ImageView imgLoadingIcon;
        public ImageView detailIcon;
        public TextView label;
    }
}
