/*
 * Runs a search over the user's favorites, either by typed title or by tapping a category, and
 * shows the results in a paged list. initView wires the keyboard search action, the category
 * buttons, load-more and cancel. initData builds the FavoriteListRemoteProvider, whose callbacks
 * fill the adapter. Those listeners use the provider only when they fire, so it must exist before
 * any search, category tap or load-more. A FavoriteFreshEvent reloads the current query. A long
 * press on an item offers forward or delete.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索收藏
 */
public class SearchFavoriteActivity extends BaseActivity implements BaseFavoriteItem.OnFavoriteItemListener {

    /**
     * Keeps the current search title and type between calls, so freshList and loadMore always run
     * against the latest settings.
     */
    private FavoriteListRemoteProvider favoriteListRemoteProvider;

    private RefreshListView listView;

    private FavoriteAdapter favoriteAdapter;

    /**
     * Panel of category buttons, hidden once any category is chosen or any result arrives.
     */
    private View conditionDefaultLay;

    private EditText searchEdittext;

    private View emptyView;

    @Override
    protected void onCreate(Bundle arg0) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        setRegisterEvent(true);
        super.onCreate(arg0);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_search_favorite;
    }

    @Override
    protected void initView() {
        listView = (RefreshListView) findViewById(R.id.list);
        conditionDefaultLay = findViewById(R.id.condition_default_lay);
        searchEdittext = (EditText) findViewById(R.id.search_edit);
        emptyView = findViewById(R.id.empty_lay);
        searchEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            /**
             * 点击搜索按钮或者回车按键
             */
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions leaves them to the default editor handling.
                boolean isSearchAction = false;
                // event is null for plain IME actions, so it is checked before its key code is
                // read.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    isSearchAction = true;
                    // The title is trimmed first, so a query of only spaces is sent as empty.
                    favoriteListRemoteProvider.setSearchTitle(searchEdittext.getText().toString().trim());
                    showLoadingDialog();
                    favoriteListRemoteProvider.freshList();
                }
                return isSearchAction;
            }
        });
        findViewById(R.id.condition_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each category button passes its label, used as the search hint, and its numeric
                // search type to the provider.
                appendDefaultCondition("资讯", 1);
            }
        });
        findViewById(R.id.condition_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDefaultCondition("活动", 2);
            }
        });
        findViewById(R.id.condition_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDefaultCondition("消息", 3);
            }
        });
        findViewById(R.id.condition_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDefaultCondition("悠视", 5);
            }
        });
        findViewById(R.id.condition_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDefaultCondition("语音", 4);
            }
        });
        favoriteAdapter = new FavoriteAdapter(this);
        listView.setAdapter(favoriteAdapter);
        // Only asks the provider for the next page; onLoadEnd in initData decides whether paging
        // may go on.
        listView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                favoriteListRemoteProvider.loadMore();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        favoriteAdapter.setNoPadding();
        favoriteAdapter.setFavoriteItemListener(this);
    }

    /**
     * Only the type changes here. Any title already set on the provider stays and is combined with
     * the new type on the refresh.
     */
    private void appendDefaultCondition(String condition, int type) {
        showLoadingDialog();
        searchEdittext.setHint(condition);
        favoriteListRemoteProvider.setSearchType(type);
        favoriteListRemoteProvider.freshList();
        conditionDefaultLay.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        favoriteListRemoteProvider = new FavoriteListRemoteProvider(new FavoriteListRemoteProvider.CallBack() {
            @Override
            public void onFreshEnd(List<FavoriteBean> favoriteBeanList) {
                // Ends both refresh triggers: the pull-to-refresh indicator and the loading dialog
                // shown by search, category tap or refresh event.
                listView.onRefreshComplete();
                dismissLoadingDialog();
                conditionDefaultLay.setVisibility(View.GONE);
                if (favoriteBeanList == null || favoriteBeanList.size() == 0) {
                    listView.setCanLoadMore(false);
                    // A new empty list replaces the old one, so results of an earlier query do not
                    // stay visible when the new one has none.
                    favoriteAdapter.setFavoriteBeanList(new ArrayList<FavoriteBean>());
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    favoriteAdapter.setFavoriteBeanList(favoriteBeanList);
                    listView.setCanLoadMore(true);
                }
            }

            @Override
            public void onLoadEnd(List<FavoriteBean> favoriteBeanList) {
                listView.onLoadMoreComplete();
                // An empty or null page disables load-more, so the list stops asking once the
                // server runs out.
                if (favoriteBeanList == null || favoriteBeanList.size() == 0) {
                    listView.setCanLoadMore(false);
                } else {
                    // Appends to the current rows rather than replacing them.
                    favoriteAdapter.addFavoriteBeanList(favoriteBeanList);
                    listView.setCanLoadMore(true);
                }
            }
        });
    }

    public static void toActivity(final Context context) {
        Intent intent = new Intent(context, SearchFavoriteActivity.class);
        context.startActivity(intent);
    }

    /**
     * Called for each FavoriteFreshEvent. The null check covers an event that arrives before
     * initData has built the provider.
     */
    public void onEventMainThread(Event.FavoriteFreshEvent event) {
        if (favoriteListRemoteProvider != null) {
            showLoadingDialog();
            favoriteListRemoteProvider.freshList();
        }
    }

    @Override
    public void onSelected(FavoriteBean fb) {

    }

    @Override
    public void onUnselected(FavoriteBean fb) {

    }

    @Override
    public void onClicked(FavoriteBean fb) {
        FavoriteHelper.toFavoriteDetailPage(this, fb);
    }

    /**
     * Holds the menu dialog now on screen so the item handlers can close it. They read the field
     * at click time, after show() has set it.
     */
    Dialog dlgMessageMenu;

    @Override
    public void onLongClicked(final FavoriteBean fb) {
        List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
        // Each menu item closes the dialog first and only then starts its action.
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("转发", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                redirect(fb);
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                delete(fb);
            }
        }));
        dlgMessageMenu = DialogUtil.CenterMenuBuidler
                .init(this)
                .create(menuList, true, true)
                .show();
    }

    private void delete(final FavoriteBean favoriteBean) {
        // The id is turned into a string by concatenation. On success the item is dropped from the
        // adapter without reloading the list. On failure nothing is shown.
        FavoriteHelper.deleteFavorite(true, this, false, "" + favoriteBean.id, new FavoriteHelper.FavoriteCallBack() {

            @Override
            public void onSuccess(String result) {
                ToastUtil.showShort("删除成功");
                favoriteAdapter.deleteFavoriteBean(favoriteBean);
            }

            @Override
            public void onFailed() {

            }
        });

    }

    private void redirect(final FavoriteBean favoriteBean) {
        FavoriteHelper.redirect(this, favoriteBean);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is passed to
        // RedirectHelper.handleRedirectResult.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }
}
