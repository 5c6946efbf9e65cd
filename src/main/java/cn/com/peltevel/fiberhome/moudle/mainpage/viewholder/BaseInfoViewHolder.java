/*
 * Base class for main-page list rows. Its constructor inflates a shared frame (list_item_base),
 * tags the root view with the holder, inflates the subclass layout into the content frame and then
 * calls initView. setLayoutData is the entry point for binding: it stores the data and position,
 * toggles the separator line, hands the payload to setData as T and adjusts the content margins
 * for the font level. The static newViewHolder picks the subclass by InfoLayoutType, and
 * isToDayInfo compares a date string against the static currentDate, which is shared by all
 * holders.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoAdapter;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutData;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 列表Item ViewHolder基类 见list_item_base.xml
 */
public class BaseInfoViewHolder<T> {

    /**
     * Frame that receives the subclass layout. ajustMargin casts its layout params to
     * LinearLayout.LayoutParams, so its parent in list_item_base must be a LinearLayout.
     */
    private FrameLayout contentLayout;
    public View rootView;
    /**
     * Both public fields are overwritten on every setLayoutData call.
     */
    public InfoLayoutData layoutData;
    public int position;
    private View separatorLine;
    private Context context;
    /**
     * Static, so it is shared by every holder. The code shown here assigns it only in isToDayInfo
     * and only while it is null, so it keeps the first formatted time. ActivityHolder reads it
     * when it decides the finished badge.
     */
    public static String currentDate;
    protected static float oriTextSize = 16;

    public BaseInfoViewHolder(Context context, ViewGroup parent, int layId) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false, so parent only supplies layout params and the caller attaches the
        // row itself.
        rootView = inflater.inflate(R.layout.list_item_base, parent, false);

        // The tag lets code that only holds the row view get the holder back through getTag.
        rootView.setTag(this);

        contentLayout = (FrameLayout) findViewById(R.id.content);

        separatorLine = findViewById(R.id.separator_line);

        // attachToRoot is true, so the subclass layout is added directly inside the content frame.
        inflater.inflate(layId, contentLayout, true);

        // Called from the base constructor, so it runs before subclass field initializers.
        // Subclass fields assigned in initView must have no initializer, or that initializer would
        // overwrite them afterwards.
        initView();// 初始化view

    }

    /**
     * 获取根view
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * 设置视图数据
     */
    public final void setLayoutData(InfoLayoutData layoutData, int position) {
        this.layoutData = layoutData;
        this.position = position;
        // With null layoutData the nulls are stored and nothing else changes, and a null payload
        // skips setData.
        if (layoutData != null) {
            showSeparatorLine(layoutData.showSeparatorLine);

            if (layoutData.data != null) {
                // The unchecked cast is only checked inside the subclass's setData. A wrong
                // payload type, or any exception thrown while binding, is caught and printed, and
                // ajustMargin is then skipped.
                try {
                    T data = (T) layoutData.data;
                    setData(data);
                    ajustMargin();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void ajustMargin() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        // Level 1 uses MARGIN_S top and bottom, and levels 2 to 5 use MARGIN_L; any other level
        // keeps the current margins.
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                params.topMargin = InfoAdapter.MARGIN_S;
                params.bottomMargin = InfoAdapter.MARGIN_S;
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                params.topMargin = InfoAdapter.MARGIN_L;
                params.bottomMargin = InfoAdapter.MARGIN_L;
                break;
        }


    }


    // ----------------------------------提供给子类的方法------------------------------------

    // 获取context
    public Context getContext() {
        return context;
    }

    // 获取子View
    public View findViewById(int id) {
        // Returns null only if rootView is null; the constructor assigns rootView before its first
        // lookup.
        return rootView != null ? rootView.findViewById(id) : null;
    }

    // 显示分割线
    private void showSeparatorLine(boolean isShow) {
        if (separatorLine != null) {
            separatorLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hook run once from the constructor; subclasses look up their views here.
     */
    protected void initView() {
    }

    /**
     * Hook run by setLayoutData with the payload already cast; the default does nothing.
     */
    protected void setData(T t) {

    }

    public void onItemClick() {
    }

    // --------------------------------------工厂------------------------------------

    /**
     * 生产具体的ViewHolder
     */
    public static BaseInfoViewHolder newViewHolder(Context context, InfoLayoutType type, ViewGroup parent) {
        // Maps each layout type to a holder. VIDEO_SMALL and INFO_NORMAL both build InfoHolder and
        // differ only in the third argument, 1 or 0. Unmatched types get a plain base holder with
        // layout id 0.
        if (type == InfoLayoutType.VIDEO_BIG) {
            return new VideoBigHolder(context, parent);

        } else if (type == InfoLayoutType.VIDEO_SMALL) {
            return new InfoHolder(context, parent, 1);

        } else if (type == InfoLayoutType.VIDEO_TWO) {
            return new VideoTwoHolder(context, parent);
        } else if (type == InfoLayoutType.INFO_NORMAL) {
            return new InfoHolder(context, parent, 0);

        } else if (type == InfoLayoutType.ACTIVITY_NORMAL) {
            return new ActivityHolder(context, parent);

        } else if (type == InfoLayoutType.INFO_BIGIMG) {
            return new InfoImageBigHolder(context, parent);

        } else if (type == InfoLayoutType.INFO_IMGS) {
            return new InfoImagesHolder(context, parent);

        } else if (type == InfoLayoutType.INFO_TEXT) {
            return new InfoTextHolder(context, parent);
        } else if (type == InfoLayoutType.JIFEN_NORMAL) {
            return new JifenHolder(context, parent);
        } else if (type == InfoLayoutType.ORDER_NORMAL) {
            return new OrderHolder(context, parent);
        } else if (type == InfoLayoutType.DEPARTMENT) {
            return new DepartmentHolder(context, parent);
        } else if (type == InfoLayoutType.BTN) {
            return new BtnHolder(context, parent);
        } else if (type == InfoLayoutType.TASKINFO) {
            return new TaskInfoHolder(context, parent, 0);
        } else if (type == InfoLayoutType.TASKACTIVITY) {
            return new TaskActivityHolder(context, parent);
        } else if (type == InfoLayoutType.TASKACTIVITY_INFO) {
            return new TaskActivityInfoHolder(context, parent, 0);
        } else {
            return new BaseInfoViewHolder(context, parent, 0);
        }
    }


    /**
     * 判断是不是今日信息
     */
    public static boolean isToDayInfo(String infoDate) {
        // Parses the first 19 characters of both infoDate and currentDate with the pattern, then
        // compares year, month and day, ignoring the time of day. Two times on the same day give
        // true. A ParseException yields false; a null infoDate, or one shorter than 19 characters,
        // throws instead.
        boolean flag = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (currentDate == null) {// 设置当前时间
            currentDate = format.format(new Date());
        }
        try {
            long time = format.parse(infoDate.substring(0, "yyyy-MM-dd HH:mm:ss".length())).getTime();
            Time timeA = new Time();
            timeA.set(time);
            int y1 = timeA.year;

            int m1 = timeA.month;
            int d1 = timeA.monthDay;
            time = format.parse(currentDate.substring(0, "yyyy-MM-dd HH:mm:ss".length())).getTime();
            Time timeB = new Time();
            timeB.set(time);
            int y2 = timeB.year;
            int m2 = timeB.month;
            int d2 = timeB.monthDay;
            if (y1 == y2 && m1 == m2 && d1 == d2) {
                flag = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flag;
    }

}
