/*
 * Fetches its article lazily. initData loads only if the page is already visible, and
 * setUserVisibleHint loads once the pager shows the page after its views exist. loadArticle is
 * guarded by loading and article, so one request runs at a time and a shown article is not fetched
 * again. The reply shows the error layout (tap to retry), shows a toast, or fills the views and
 * tool bar. Scroll events drive the host's title and the tool bar.
 */
package cn.com.peltevel.fiberhome.moudle.magazine;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.ARTICLE_DETAIL;
import cn.com.peltevel.fiberhome.http.response.ActicleDetailResponse;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentToolBar;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

/**
 * One magazine article (argument "id") inside MagazineDetailActivity / ArticleDetailActivity:
 * ARTICLE_DETAIL fills the title, author and page, and the tool bar below likes (target type
 * "4", ARTICLE_VOTE) and comments on it. The article is fetched only once the page is shown.
 * Scrolling down the page hides the host's title and the tool bar, scrolling back shows them.
 */
public class MagazineFragment extends BaseFragment {

    /**
     * From the arguments, and null without them. It is sent as articleId and given to the tool
     * bar.
     */
    private String id;
    /**
     * Set only by showArticle from a non-null reply; once set, later fetches are skipped.
     */
    private ActicleDetailResponse.Article article;
    /**
     * Taken from the detail reply; the host reads and changes it through the getter and setter
     * below.
     */
    private String favoritesId;
    /**
     * True while a request is in flight, so taps and visibility changes do not post a second one.
     */
    private boolean loading;

    private TextView tvTitle, tvAuthor, tvDigest;
    private WebView webView;
    private CommentToolBar toolBar;
    private View netView;

    @Override
    protected int setContentViewResId() {
        return R.layout.fragment_magazine;
    }

    @Override
    protected void initView() {
        id = getArguments() == null ? null : getArguments().getString("id");
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvAuthor = (TextView) findViewById(R.id.tv_author);
        tvDigest = (TextView) findViewById(R.id.tv_desc);
        webView = (WebView) findViewById(R.id.webview);
        netView = findViewById(R.id.network_error_layout);
        netView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadArticle();
            }
        });
        toolBar = (CommentToolBar) findViewById(R.id.comment_toolbar);
        toolBar.setActivity(getActivity());
        toolBar.setTargetType("4");
        toolBar.setNewsId(id, 0);
        toolBar.setToolBarEnable(true);
        MyScrollView scrollView = (MyScrollView) findViewById(R.id.scrollview);
        // Reaching the bottom shows only the tool bar. Going on down the page hides both the title
        // and the tool bar, and going back up or reaching the top shows the title again.
        scrollView.setScrollViewCallbacks(new MyScrollView.ScrollViewCallbacks() {
            @Override
            public void onScrollBottomEvent() {
                toolBar.displayToolBar();
            }

            @Override
            public void onScrollTopEvent() {
                showTitle(true);
            }

            @Override
            public void onScrollUpEvent() {
                showTitle(false);
                toolBar.dismissToolBar();
            }

            @Override
            public void onScrollDownEvent() {
                showTitle(true);
                toolBar.displayToolBar();
            }
        });
    }

    @Override
    protected void initData() {
        // Covers a page already visible when its views are built, since the hint may have arrived
        // before rootView existed.
        if (getUserVisibleHint()) {
            loadArticle();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // rootView guards against a hint that arrives before the views exist; article == null
        // skips pages already loaded.
        if (isVisibleToUser && rootView != null && article == null) {
            loadArticle();
        }
    }

    private void showTitle(boolean show) {
        // Only these two hosts have a title to change; any other host ignores the scroll.
        if (getActivity() instanceof MagazineDetailActivity) {
            if (show) {
                ((MagazineDetailActivity) getActivity()).displayTitle();
            } else {
                ((MagazineDetailActivity) getActivity()).hideTitle();
            }
        } else if (getActivity() instanceof ArticleDetailActivity) {
            if (show) {
                ((ArticleDetailActivity) getActivity()).displayTitle();
            } else {
                ((ArticleDetailActivity) getActivity()).hideTitle();
            }
        }
    }

    private void loadArticle() {
        if (loading || article != null) {
            return;
        }
        loading = true;
        ARTICLE_DETAIL request = new ARTICLE_DETAIL();
        request.articleId = id;
        // isShow comes from the host; with any other host the request keeps its default.
        if (getActivity() instanceof MagazineDetailActivity) {
            request.isShow = ((MagazineDetailActivity) getActivity()).getisShow();
        } else if (getActivity() instanceof ArticleDetailActivity) {
            request.isShow = ((ArticleDetailActivity) getActivity()).getisShow();
        }
        MyHttpUtils.post(false, true, getActivity(), Servers.server_network_magazine, GsonUtils.toJson(request),
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        // Cleared first, so every reply, errors included, allows a later attempt.
                        loading = false;
                        // Once the fragment is destroyed, its views are no longer touched.
                        if (isDestroy) {
                            return;
                        }
                        if (result == null) {
                            // A null result shows the error layout, whose tap calls loadArticle
                            // again.
                            netView.setVisibility(View.VISIBLE);
                            return;
                        }
                        netView.setVisibility(View.GONE);
                        ActicleDetailResponse response = GsonUtils.fromJson(result, ActicleDetailResponse.class);
                        if (response == null) {
                            return;
                        }
                        // A failed code or missing resultMap toasts the message and leaves article
                        // null, so becoming visible again fetches anew.
                        if (response.code != 0 || response.resultMap == null) {
                            ToastUtil.showShort(context, response.message);
                            return;
                        }
                        favoritesId = response.resultMap.favoritesId;
                        showArticle(response.resultMap.article);
                    }
                });
    }

    private void showArticle(ActicleDetailResponse.Article a) {
        if (a == null) {
            return;
        }
        article = a;
        tvTitle.setText(a.title);
        tvAuthor.setText(a.author);
        tvAuthor.setVisibility(TextUtils.isEmpty(a.author) ? View.GONE : View.VISIBLE);
        // The literal text "null" counts as no digest and hides the field.
        boolean hasDigest = !TextUtils.isEmpty(a.digest) && !"null".equals(a.digest);
        tvDigest.setText(hasDigest ? a.digest : "");
        tvDigest.setVisibility(hasDigest ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(a.url)) {
            webView.loadUrl(ResServer.getAbsResUrl(a.url));
        }
        toolBar.setZanCount(a.votecount);
        toolBar.setZaned(a.getVote());
        toolBar.setCommentCount(a.commentcount);
    }

    public ActicleDetailResponse.Article getNewsInfo() {
        return article;
    }

    public String getFavoritesId() {
        return favoritesId;
    }

    public void setFavoritesId(String favoritesId) {
        this.favoritesId = favoritesId;
    }
}
