/*
 * Shows one suggestion, fetched by its id, with its author, text, images and any reply, and lets a
 * chairman answer it when no reply exists yet. initData reads the id and the chairman flag from
 * the launching intent and calls request. request posts the detail request, draws the result
 * through freshUI and posts a read event on the EventBus. Reply text is kept per advice id in a
 * static in-memory map when the input area closes or a send fails, and it is offered again the
 * next time the area opens. A successful reply clears that draft and reloads the detail, and
 * tapping an image opens the photo viewer at that image.
 */
package cn.com.peltevel.fiberhome.moudle.suggestion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.UIUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestionDetailActivity extends BaseActivity {
    /**
     * The map is static, so a draft outlives this activity instance for as long as the process
     * lives. It is keyed by advice id so drafts for different suggestions stay apart, and getCache
     * returns null when nothing is stored.
     */
    private static class SuggestionReplyCache {
        private static Map<String, String> cache = new HashMap<>();

        static void saveCache(String adviceId, String content) {
            cache.put(adviceId, content);
        }

        static String getCache(String adviceId) {
            return cache.get(adviceId);
        }

        static void remove(String adviceId) {
            cache.remove(adviceId);
        }
    }

    private String adviceId;
    private boolean isChairman;

    /**
     * A null context is ignored without error. The extra keys written here must match the ones
     * initData reads.
     */
    public static void toActivity(Context context, String adviceId, boolean isChairman) {
        if (context != null) {
            Intent intent = new Intent(context, SuggestionDetailActivity.class);
            intent.putExtra("adviceId", adviceId);
            intent.putExtra("isChairman", isChairman);
            context.startActivity(intent);
        }
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_suggestion_detail;
    }

    private AvatarTextImageView headIV;
    private TextView userNameTV;
    private TextView timeTV;
    private TextView desTV;
    private View replayLayout;
    private TextView replyUserTV;
    private TextView replyTimeTV;
    private TextView replyContentTV;
    private LinearLayout imgContainer;
    private Button replyBTN;

    @Override
    protected void initView() {
        addLeftReturnMenu();
        headIV = (AvatarTextImageView) findViewById(R.id.user_head);
        userNameTV = (TextView) findViewById(R.id.user_name);
        timeTV = (TextView) findViewById(R.id.suggestion_time);
        desTV = (TextView) findViewById(R.id.description);
        imgContainer = (LinearLayout) findViewById(R.id.img_layout);
        replayLayout = findViewById(R.id.reply_lay);
        replyUserTV = (TextView) findViewById(R.id.reply_name);
        replyTimeTV = (TextView) findViewById(R.id.reply_time);
        replyContentTV = (TextView) findViewById(R.id.reply_content);
        replyBTN = (Button) findViewById(R.id.reply_btn);
        replyBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the input area pre-filled with any saved draft for this advice, or null if
                // there is none. Sending hands the text to replyToSuggestion, which clears and
                // dismisses the area only when the server call succeeds.
                InputArea.openInputArea(SuggestionDetailActivity.this, SuggestionReplyCache.getCache(adviceId), 200, new InputArea.InputCallBack() {
                    @Override
                    public void onSendInput(InputArea inputArea, String input) {
                        replyToSuggestion(input, inputArea);
                    }

                    @Override
                    public void onDismiss(InputArea inputArea, String cache) {
                        // Only non-empty text is stored, so closing an emptied box keeps any
                        // earlier draft instead of erasing it.
                        if (!TextUtils.isEmpty(cache)) {
                            SuggestionReplyCache.saveCache(adviceId, cache);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a share model whose target id is this advice and whose title and digest come from the
     * author name and content. The first image is added only when the suggestion has at least one
     * image.
     */
    private void share(Suggestion suggestion) {
        ShareModel shareModel = new ShareModel();
        ShareModel.QuanziShareModel quanziShareModel = new ShareModel.QuanziShareModel();
        quanziShareModel.targetType = 8;
        quanziShareModel.targetSubType = 3;
        quanziShareModel.targetId = adviceId;
        quanziShareModel.title = "来自" + suggestion.user + "的建言";
        quanziShareModel.digest = suggestion.content;
        if (suggestion.imageurl != null && suggestion.imageurl.size() > 0) {
            boolean blackImg = true;
            String share_img = ResServer.getAbsResUrl(suggestion.imageurl.get(0));
            boolean iscompany = UserSession.session().hasCompanyInfo();
            // The first-image URL is made absolute, then resolved again with a flag that works out
            // to the negation of hasCompanyInfo(): false for users with company info and true
            // otherwise.
            quanziShareModel.imageUrl = ResServer.getAbsResUrl(share_img, iscompany ? !blackImg : blackImg);
            shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, iscompany ? !blackImg : blackImg));
        }
        shareModel.quanziModel = quanziShareModel;
        RedirectHelper.intoRedirectForResult(this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
    }

    /**
     * Posts the reply with the current user id, advice id and text. On success it clears the
     * input, closes it, drops the draft and refetches, so the new reply appears and freshUI hides
     * the reply button. On error the text is saved as the draft so it is offered again. The
     * loading dialog is closed in onFinish after either outcome.
     */
    private void replyToSuggestion(String inputComment, final InputArea inputArea) {
        RequestReplySuggestion requestReplySuggestion = new RequestReplySuggestion();
        requestReplySuggestion.userId = MyApplication.getApplication().getUserId_2();
        requestReplySuggestion.adviceId = adviceId;
        requestReplySuggestion.content = inputComment;

        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        showLoadingDialog();
        yqNetWork.postRequest(requestReplySuggestion, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                inputArea.clearComment();
                inputArea.dismiss();
                SuggestionReplyCache.remove(adviceId);
                request();
            }

            @Override
            public void onError(int statusCode, String content) {
                super.onError(statusCode, content);
                SuggestionReplyCache.saveCache(adviceId, inputComment);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void initData() {
        adviceId = getIntent().getStringExtra("adviceId");
        isChairman = getIntent().getBooleanExtra("isChairman", false);
        request();
    }

    /**
     * Runs from initData and again after each successful reply. The raw JSON is parsed with Gson
     * into SuggestionDetailResponse before onSuccess receives it.
     */
    private void request() {
        RequestGetSuggestionDetail requestGetSuggestionDetail = new RequestGetSuggestionDetail();
        requestGetSuggestionDetail.adviceId = adviceId;
        requestGetSuggestionDetail.userId = MyApplication.getApplication().getUserId_2();
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(requestGetSuggestionDetail, new YQNetCallBack<SuggestionDetailResponse>() {
            @Override
            public SuggestionDetailResponse parse(final String jsonStr) {
                return GsonUtils.fromJson(jsonStr, SuggestionDetailResponse.class);
            }

            @Override
            public void onSuccess(SuggestionDetailResponse result) {
                super.onSuccess(result);
                // When resultMap is null the screen is left as it was, but the read event below is
                // still posted.
                if (result.resultMap != null) {
                    freshUI(result.resultMap.adviceDetail);
                    // Runs only after the detail is drawn, and clears any right-side items from
                    // the title bar.
                    titleView.removeAllRightMenu(false);
                }
                //成功后，发送事件，告知列表更新已阅状态
                Event.SuggestionReadEvent event = new Event.SuggestionReadEvent();
                // The event carries only the advice id, which listeners must match against their
                // own items.
                event.adviceId = adviceId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * A null suggestion leaves every view unchanged. The method can run several times on the same
     * views, so every branch sets visibility both ways rather than relying on layout defaults.
     */
    private void freshUI(final Suggestion suggestion) {
        if (suggestion != null) {
            headIV.setImage(this, ResServer.getUserHeadThumbnail(suggestion.txpic), R.drawable.ic_default_avatar, 4, suggestion.user, 12);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // String concatenation turns the author id into the string the profile screen
                    // reads under "id".
                    bundle.putString("id", "" + suggestion.userid);
                    IntentUtil.goToActivity(SuggestionDetailActivity.this, QuanZiInfoDetailActivity.class, bundle);
                }
            };
            userNameTV.setOnClickListener(listener);
            headIV.setOnClickListener(listener);
            userNameTV.setText(suggestion.user);
            timeTV.setText(DateUtil.toCommentTime(suggestion.createdate));
            desTV.setText(suggestion.content);
            // The button appears only for a chairman while no one has replied. Once a reply
            // succeeds, the refetched detail has a replier, so the button hides.
            if (isChairman && TextUtils.isEmpty(suggestion.replier)) {
                replyBTN.setVisibility(View.VISIBLE);
            } else {
                replyBTN.setVisibility(View.GONE);
            }
            // The reply block is shown only when a replier name is present, and its header reads
            // the replier, then "回复了", then the author.
            if (TextUtils.isEmpty(suggestion.replier)) {
                replayLayout.setVisibility(View.GONE);
            } else {
                replayLayout.setVisibility(View.VISIBLE);
                replyUserTV.setText(suggestion.replier + "回复了" + suggestion.user);
                replyTimeTV.setText(DateUtil.toCommentTime(suggestion.replytime));
                replyContentTV.setText(suggestion.replycontent);
            }
            if (suggestion.imageurl != null && suggestion.imageurl.size() > 0) {
                // Old thumbnails are removed first, because request draws the detail again after a
                // reply and the images would otherwise be added twice.
                imgContainer.removeAllViews();
                imgContainer.setVisibility(View.VISIBLE);
                findViewById(R.id.divider_img).setVisibility(View.VISIBLE);
                // Subtracts four 12dp gaps from the screen width and splits the rest into three
                // square tiles. For example, on a 1080px screen where dip2px(12) gives 36: (1080 -
                // 144) / 3 = 312px per tile.
                int imgWidth = (ScreenUtils.getScreenWidth(this) - UIUtils.dip2px(6 * 2) * 4) / 3;
                final ViewGroup.LayoutParams params = imgContainer.getLayoutParams();
                // The container height is set to one tile so the row fits the squares exactly.
                params.height = imgWidth;
                for (int i = 0; i < suggestion.imageurl.size(); i++) {
                    // The loop index is copied into a final local so each click listener opens the
                    // viewer at its own image.
                    final int index = i;
                    ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
                    if (i != 0) {
                        // Only images after the first get a left margin, so a 12dp gap falls
                        // between neighbouring tiles and not before the first one.
                        imgParams.leftMargin = UIUtils.dip2px(6 * 2);
                    }
                    imageView.setBackgroundColor(Color.parseColor("#f4f4f4"));
                    imageView.setLayoutParams(imgParams);
                    // Loads through the application context and caches the source data on disk.
                    // The placeholder and grey background show until the image arrives.
                    Glide.with(getApplicationContext())
                            .load(ResServer.getAbsResUrl(suggestion.imageurl.get(i)))
                            .centerCrop()
                            .placeholder(R.drawable.default_zixun)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(imageView);
                    imgContainer.addView(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processClickImg(index, suggestion.imageurl);
                        }
                    });
                }
            } else {
                // With no images, both the container and its divider are hidden.
                imgContainer.setVisibility(View.GONE);
                findViewById(R.id.divider_img).setVisibility(View.GONE);
            }
        }

    }

    // 打开图片浏览页，定位到点击的图片
    private void processClickImg(int index, List<String> urls) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCanComment", false);
        // The cast requires the list implementation to be Serializable; otherwise it throws
        // ClassCastException.
        bundle.putSerializable("urls", (Serializable) urls);
        bundle.putBoolean("isOpenFromTuJi", false);
        bundle.putBoolean("requstData", false);
        bundle.putInt("position", index);
        IntentUtil.goToActivity(this, PhotoActivity222.class, bundle);

    }

}
