/*
 * Renders one related-news entry from a Response216.News and turns taps on it into callbacks to
 * the hosting context. setData decodes the titleimage JSON into a list of image paths and inflates
 * the item layout into this view according to news.layout. It then fills in the title, view count,
 * source, comment count and a flag icon, and finally installs a click listener. That listener
 * reads the layout field at tap time and either asks the host to open the detail or routes through
 * dealCollectionClickEvent. The hosting context must implement ViewCallback, because the
 * constructor casts it and every tap goes through that reference.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.Response216;
import cn.com.peltevel.fiberhome.util.FormatUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ActivityRelevantInformationItemLayout extends FrameLayout {

    /**
     * Only views strictly above this count get the hot flag: 101 views shows it, while 100 does
     * not and falls through to the published-today check.
     */
    private static final int HOT_STANDARD = 100;
    /**
     * These are the three values matched against news.layout. All three cases inflate the same
     * resource and differ only in what a tap does.
     */
    private static final int LAYOUT_HORIZONTAL = 1;
    private static final int LAYOUT_VERTICAL = 2;
    private static final int LAYOUT_COLLECTION = 3;
    /**
     * Taken from the constructor's Context, so taps reach the host through the same object that
     * created this view.
     */
    private ViewCallback viewCallback;
    /**
     * Written by setData and read again inside the click listener, which uses the field rather
     * than a captured copy.
     */
    private int layout;
    private Gson gson = new Gson();

    public ActivityRelevantInformationItemLayout(Context context) {
        this(context, null);
    }

    public ActivityRelevantInformationItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws ClassCastException when the context does not implement ViewCallback; the
        // one-argument constructor reaches this line too.
        viewCallback = (ViewCallback) context;
    }

    public void setData(final Response216.News news) {
        List<String> imageList;
        try {
            // titleimage is expected to hold a JSON array of strings; only the first element is
            // ever displayed.
            imageList = gson.fromJson(news.titleimage, new TypeToken<List<String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Malformed JSON stops the whole bind: nothing is inflated and no click listener is
            // installed.
            return;
        }
        if (imageList == null) {
            // Gson returns null for a null titleimage, so this keeps the size checks below from
            // throwing.
            imageList = Collections.emptyList();
        }
        layout = news.layout;
        // A layout value other than 1, 2 or 3 matches no case, so no views are inflated. The click
        // listener below is still set, but it matches no case either and does nothing on tap.
        switch (layout) {
            case LAYOUT_HORIZONTAL:
                // Inflating with this as the root attaches the children directly to this view,
                // which is why findViewById on this view finds them.
                LayoutInflater.from(getContext()).inflate(R.layout.list_content_activity_information1, this);
                ImageView imgLogo = (ImageView) findViewById(R.id.img_logo);
                TextView txTitle = (TextView) findViewById(R.id.tx_title);
                TextView txRead = (TextView) findViewById(R.id.tx_read);
                TextView txPublisher = (TextView) findViewById(R.id.tx_publisher);
                TextView txCountComment = (TextView) findViewById(R.id.tx_count_comment);
                ImageView iv_flag = (ImageView) findViewById(R.id.iv_flag);
                ImageView imgVideoFlag = (ImageView) findViewById(R.id.img_video_flag);
                // Only news.type 3 shows the video flag overlay.
                imgVideoFlag.setVisibility(news.type == 3 ? VISIBLE : GONE);

                // With an empty list the logo keeps whatever the inflated layout provides. A first
                // path that is present but empty falls back to the default drawable.
                if (imageList.size() > 0) {
                    if (!TextUtils.isEmpty(imageList.get(0))) {
                        // ResServer turns the stored path into an absolute URL.
                        // DiskCacheStrategy.SOURCE caches the original download, and the
                        // placeholder shows until loading finishes.
                        Glide.with(getContext()).load(ResServer.getAbsResUrl(imageList.get(0))).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().placeholder(R.drawable.default_zixun).crossFade().into(imgLogo);

                    } else {
                        imgLogo.setImageResource(R.drawable.default_zixun);
                    }
                }

                txTitle.setText(news.title);
                txRead.setText(String.valueOf(news.pviews));
                // Only the text before the first em dash is shown, so "Daily—Tech" becomes
                // "Daily"; a source without the dash is shown whole.
                txPublisher.setText(TextUtils.isEmpty(news.source) ? "" : news.source.split("—")[0]);
                txPublisher.setVisibility(TextUtils.isEmpty(news.source) ? GONE : VISIBLE);
                // When iscomment is false the count is hidden here, and the visibility set in the
                // else branch below keeps it hidden.
                if (news.iscomment) {
                    txCountComment.setText(String.valueOf(news.commentnum));
                } else {
                    txCountComment.setVisibility(GONE);
                }

                // Type 4 gets the topic flag and always hides the comment count. Every other type
                // shows the count only when iscomment allows it.
                if (news.type == 4) {
                    iv_flag.setBackgroundResource(R.drawable.zhuanti);
                    iv_flag.setVisibility(VISIBLE);
                    txCountComment.setVisibility(GONE);
                } else {
                    txCountComment.setVisibility(news.iscomment ? VISIBLE : GONE);
                    if (news.pviews > HOT_STANDARD) {
                        iv_flag.setBackgroundResource(R.drawable.tip_hot);
                    } else {
                        // The new flag is considered only for entries that are not hot. An empty
                        // or unparsable createdate counts as not today and hides the flag.
                        if (isTodayPublished(news.createdate, "yyyy-MM-dd HH:mm:ss")) {
                            iv_flag.setBackgroundResource(R.drawable.tip_new);
                        } else {
                            iv_flag.setVisibility(GONE);
                        }
                    }
                }

                break;
            // This binding is identical to the horizontal case, so a change to one of the three
            // cases needs the same change in the other two.
            case LAYOUT_VERTICAL:
                LayoutInflater.from(getContext()).inflate(R.layout.list_content_activity_information1, this);
                imgLogo = (ImageView) findViewById(R.id.img_logo);
                txTitle = (TextView) findViewById(R.id.tx_title);
                txRead = (TextView) findViewById(R.id.tx_read);
                txPublisher = (TextView) findViewById(R.id.tx_publisher);
                txCountComment = (TextView) findViewById(R.id.tx_count_comment);
                iv_flag = (ImageView) findViewById(R.id.iv_flag);
                imgVideoFlag = (ImageView) findViewById(R.id.img_video_flag);
                imgVideoFlag.setVisibility(news.type == 3 ? VISIBLE : GONE);


                if (imageList.size() > 0) {
                    if (!TextUtils.isEmpty(imageList.get(0))) {
                        Glide.with(getContext()).load(ResServer.getAbsResUrl(imageList.get(0))).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().placeholder(R.drawable.default_zixun).crossFade().into(imgLogo);
                    } else {
                        imgLogo.setImageResource(R.drawable.default_zixun);
                    }
                }

                txTitle.setText(news.title);
                txRead.setText(String.valueOf(news.pviews));
                txPublisher.setText(TextUtils.isEmpty(news.source) ? "" : news.source.split("—")[0]);
                txPublisher.setVisibility(TextUtils.isEmpty(news.source) ? GONE : VISIBLE);
                if (news.iscomment) {
                    txCountComment.setText(String.valueOf(news.commentnum));
                } else {
                    txCountComment.setVisibility(GONE);
                }
                if (news.type == 4) {
                    iv_flag.setBackgroundResource(R.drawable.zhuanti);
                    iv_flag.setVisibility(VISIBLE);
                    txCountComment.setVisibility(GONE);
                } else {
                    txCountComment.setVisibility(news.iscomment ? VISIBLE : GONE);
                    if (news.pviews > HOT_STANDARD) {
                        iv_flag.setBackgroundResource(R.drawable.tip_hot);
                    } else {
                        if (isTodayPublished(news.createdate, "yyyy-MM-dd HH:mm:ss")) {
                            iv_flag.setBackgroundResource(R.drawable.tip_new);
                        } else {
                            iv_flag.setVisibility(GONE);
                        }
                    }
                }

                break;
            // The binding matches the other two cases; only the tap action below differs.
            case LAYOUT_COLLECTION:
                LayoutInflater.from(getContext()).inflate(R.layout.list_content_activity_information1, this);
                imgLogo = (ImageView) findViewById(R.id.img_logo);
                txTitle = (TextView) findViewById(R.id.tx_title);
                txRead = (TextView) findViewById(R.id.tx_read);
                txPublisher = (TextView) findViewById(R.id.tx_publisher);
                txCountComment = (TextView) findViewById(R.id.tx_count_comment);
                iv_flag = (ImageView) findViewById(R.id.iv_flag);
                imgVideoFlag = (ImageView) findViewById(R.id.img_video_flag);
                imgVideoFlag.setVisibility(news.type == 3 ? VISIBLE : GONE);


                if (imageList.size() > 0) {
                    if (!TextUtils.isEmpty(imageList.get(0))) {
                        Glide.with(getContext()).load(ResServer.getAbsResUrl(imageList.get(0))).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().placeholder(R.drawable.default_zixun).crossFade().into(imgLogo);
                    } else {
                        imgLogo.setImageResource(R.drawable.default_zixun);
                    }
                }

                txTitle.setText(news.title);
                txRead.setText(String.valueOf(news.pviews));
                txPublisher.setText(TextUtils.isEmpty(news.source) ? "" : news.source.split("—")[0]);
                txPublisher.setVisibility(TextUtils.isEmpty(news.source) ? GONE : VISIBLE);
                if (news.iscomment) {
                    txCountComment.setText(String.valueOf(news.commentnum));
                } else {
                    txCountComment.setVisibility(GONE);
                }

                if (news.type == 4) {
                    iv_flag.setBackgroundResource(R.drawable.zhuanti);
                    iv_flag.setVisibility(VISIBLE);
                    txCountComment.setVisibility(GONE);
                } else {
                    txCountComment.setVisibility(news.iscomment ? VISIBLE : GONE);
                    if (news.pviews > HOT_STANDARD) {
                        iv_flag.setBackgroundResource(R.drawable.tip_hot);
                    } else {
                        if (isTodayPublished(news.createdate, "yyyy-MM-dd HH:mm:ss")) {
                            iv_flag.setBackgroundResource(R.drawable.tip_new);
                        } else {
                            iv_flag.setVisibility(GONE);
                        }
                    }
                }
                break;
        }
        // Set after the switch, and setOnClickListener replaces any listener left by a previous
        // setData call. The final news parameter is what the listener captures.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (layout) {
                    case LAYOUT_HORIZONTAL:
                    // Horizontal and vertical taps pass the id, atlas flag, category id, type and
                    // content to the host for the detail view.
                    case LAYOUT_VERTICAL:
                        //点击资讯详情
                        viewCallback.onViewCallback(ViewCallback.LAY_RELEVANT_INFORMATION_DETAIL, String.valueOf(news.id), news.isatlas, String.valueOf(news.categoryid), news.type, news.content);
                        break;
                    case LAYOUT_COLLECTION:
                        //点击资讯收藏
                        dealCollectionClickEvent(news, 0);
                        break;
                }
            }
        });
    }

    /**
     * 点击资讯收藏
     *
     * @param news   News
     * @param status int
     */
    private void dealCollectionClickEvent(final Response216.News news, final int status) {

        // The host receives the id as a string plus status, type and atlas flag; this view does no
        // collection work itself.
        viewCallback.onViewCallback(ViewCallback.LAY_RELEVANT_INFORMATION_PICTURES, String.valueOf(news.id), status, news.type, news.isatlas);
    }

    /**
     * Returns true only when date parses with formatStr and falls on the current local day of the
     * device. Null or empty input returns false without parsing.
     */
    private boolean isTodayPublished(String date, String formatStr) {
        boolean result = false;
        if (!TextUtils.isEmpty(date)) {
            Date publishDate;
            try {
                // Any parse failure, including a null Date that makes getTime throw, is caught
                // below and leaves result false.
                publishDate = FormatUtil.parseDate(date, formatStr);
                result = DateUtils.isToday(publishDate.getTime());
            } catch (Exception ignored) {
            }
        }
        return result;
    }
}
