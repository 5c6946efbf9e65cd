/*
 * Lists the user's favorites in a refreshable, pageable list and handles opening, forwarding and
 * removing them. FavoriteListRemoteProvider fetches pages and reports back through onFreshEnd,
 * which replaces the adapter's data, and onLoadEnd, which appends to it. The adapter reports taps,
 * long presses and selection changes through the OnFavoriteItemListener methods. A long press
 * opens a menu whose third entry switches to edit mode, where the bottom bar shows delete and
 * forward buttons for the selected items and pull-to-refresh is off. Edit mode ends through the
 * title's right text, back, a successful batch delete, a batch forward confirmed when every
 * selected item is voice, or an OK activity result.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil.CenterMenuBuidler;
import cn.com.peltevel.fiberhome.util.DialogUtil.CenterMenuBuidler.Menu;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteListActivity extends BaseActivity implements BaseFavoriteItem.OnFavoriteItemListener, FavoriteListRemoteProvider.CallBack {
    private View cancelMemu;
    private View searchMenu;
    private RefreshListView listView;
    private FavoriteAdapter favoriteAdapter;
    private FavoriteListRemoteProvider favoriteListRemoteProvider;
    private View emptyLay;
    private View bottomLayout;
    private Button deleteBTN;
    private Button redirectBTN;
    /**
     * Mirrors the adapter's edit mode so onActivityResult can tell whether edit mode must be left.
     */
    private boolean isEditable;
    Dialog dialog;
    Dialog dlgMessageMenu;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_myfavorite;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turns on event registration, which onEventMainThread needs to receive
        // FavoriteFreshEvent; it is set before super.onCreate runs.
        setRegisterEvent(true);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initView() {
        addLeftReturnMenu();
        listView = (RefreshListView) findViewById(R.id.list);
        bottomLayout = findViewById(R.id.bottom_operation_layout);
        deleteBTN = (Button) findViewById(R.id.delete);
        redirectBTN = (Button) findViewById(R.id.redirect);
        bottomLayout.setVisibility(View.GONE);
        emptyLay = findViewById(R.id.empty_lay);
        // Returning true consumes every touch on the empty placeholder, so it is not handled any
        // further.
        emptyLay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        deleteBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<FavoriteBean> favoriteBeanList = favoriteAdapter.getSelectedFavoriteBeanList();
                batchDelete(favoriteBeanList);

            }
        });
        redirectBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<FavoriteBean> favoriteBeanList = favoriteAdapter.getSelectedFavoriteBeanList();
                batchRedirect(favoriteBeanList);
            }
        });


        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Editing disables refresh in setEditable, but if a refresh still starts, it is
                // closed at once so the selection is not wiped by new data.
                if (!favoriteAdapter.isEditable()) {
                    favoriteListRemoteProvider.freshList();
                } else {
                    listView.onRefreshComplete();
                }
            }
        });
        listView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                favoriteListRemoteProvider.loadMore();
            }
        });


        searchMenu = titleView.addRightDrawableMenu(this, R.drawable.search_black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchFavoriteActivity.toActivity(MyFavoriteListActivity.this);
            }
        });

        // The right title text starts empty; more() sets it to the cancel label, and tapping it
        // restores the search icon and leaves edit mode.
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchMenu.setVisibility(View.VISIBLE);
                titleView.updateRightText("");
                setEditable(false);
            }
        }, "");
    }

    @Override
    protected void initData() {
        favoriteAdapter = new FavoriteAdapter(this);
        favoriteAdapter.setFavoriteItemListener(this);
        listView.setAdapter(favoriteAdapter);
        favoriteListRemoteProvider = new FavoriteListRemoteProvider(this);

        emptyLay.setVisibility(View.GONE);
        // The loading dialog is dismissed in onFreshEnd, so the provider's callback must arrive
        // for it to close.
        showLoadingDialog();
        favoriteListRemoteProvider.freshList();
    }


    @Override
    public void onBackPressed() {
        // The null check covers a back press before initData has created the adapter.
        if (favoriteAdapter != null && favoriteAdapter.isEditable()) {
            setEditable(false);
            searchMenu.setVisibility(View.VISIBLE);
            titleView.updateRightText("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelected(FavoriteBean fb) {
        freshCheckBTNS();
    }

    @Override
    public void onUnselected(FavoriteBean fb) {
        freshCheckBTNS();
    }

    @Override
    public void onClicked(FavoriteBean fb) {
        FavoriteHelper.toFavoriteDetailPage(this, fb);
    }

    @Override
    public void onLongClicked(final FavoriteBean fb) {
        // Each menu action dismisses the dialog before acting, because dlgMessageMenu is only kept
        // so these handlers can close it.
        List<Menu> menuList = new ArrayList<>();
        menuList.add(new Menu("转发", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                redirect(fb);
            }
        }));
        menuList.add(new Menu("取消收藏", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                delete(fb);

            }
        }));
        menuList.add(new Menu("更多", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                more(fb);
            }
        }));
        dlgMessageMenu = CenterMenuBuidler.init(this)
                .create(menuList, true, true)
                .show();
    }


    /**
     * Any FavoriteFreshEvent reloads the whole list from the first page, showing the loading
     * dialog until onFreshEnd.
     */
    public void onEventMainThread(Event.FavoriteFreshEvent e) {
        if (favoriteListRemoteProvider != null) {
            showLoadingDialog();
            favoriteListRemoteProvider.freshList();
        }
    }


    private void redirect(FavoriteBean favoriteBean) {
        // Type 4 items are refused with a message saying collected voice messages cannot be
        // forwarded; every other type goes to FavoriteHelper.redirect.
        if (favoriteBean.type == 4) {
            dialog = DialogUtil.DialogBuidler.init().create(this, false)
                    .setTitleVisible(View.GONE)
                    .setConfirmTeet("确定")
                    .setContent("收藏的语音消息不能转发")
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) dialog.dismiss();
                        }
                    })
                    .setCancelBtnVisible(View.GONE)
                    .show();
        } else {
            FavoriteHelper.redirect(this, favoriteBean);
        }
    }

    private void batchRedirect(final List<FavoriteBean> favoriteBeanList) {

        // Collects the type 4 items. With 3 items selected and 1 of them type 4, confirming
        // forwards the other 2. If all 3 are type 4, confirming only leaves edit mode and nothing
        // is forwarded.
        final List<FavoriteBean> voiceChats = new ArrayList<>();
        for (FavoriteBean fb : favoriteBeanList) {
            if (4 == fb.type) {
                voiceChats.add(fb);
            }
        }
        if (voiceChats.size() > 0) {
            dialog = DialogUtil.DialogBuidler.init().create(this, false)
                    .setTitleVisible(View.GONE)
                    .setConfirmTeet("确定")
                    .setContent("选择的消息中,语音消息及未下载的内容不能转发。确定转发其他收藏内容?")
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) dialog.dismiss();
                            if (voiceChats.size() == favoriteBeanList.size()) {
                                setEditable(false);
                                searchMenu.setVisibility(View.VISIBLE);
                                titleView.updateRightText("");
                            } else {
                                // removeAll mutates the list the adapter returned, so the voice
                                // items are dropped from that same list before it is forwarded.
                                favoriteBeanList.removeAll(voiceChats);
                                FavoriteHelper.batchRedirect(MyFavoriteListActivity.this, favoriteBeanList);
                            }

                        }
                    })
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            FavoriteHelper.batchRedirect(this, favoriteBeanList);
        }
    }

    private void delete(final FavoriteBean favoriteBean) {
        // On success the single item is removed locally and freshListState shows the empty view if
        // that was the last item; the server list is not fetched again.
        FavoriteHelper.deleteFavorite(true,this, false, favoriteBean.id + "", new FavoriteHelper.FavoriteCallBack() {
            @Override
            public void onSuccess(String successMessage) {
                ToastUtil.showShort("取消收藏成功");
                favoriteAdapter.deleteFavoriteBean(favoriteBean);
                freshListState();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void batchDelete(final List<FavoriteBean> favoriteBeanList) {
        List<String> ids = new ArrayList<>();
        for (FavoriteBean fb : favoriteBeanList) {
            // Ids are sent as strings built from the numeric id.
            ids.add(fb.id + "");
        }
        FavoriteHelper.deleteFavorites(true,this, false, ids, new FavoriteHelper.FavoriteCallBack() {
            @Override
            public void onSuccess(String successMessage) {
                ToastUtil.showShort("取消收藏成功");
                favoriteAdapter.deleteFavoriteBeanList(favoriteBeanList);
                // The selected list is cleared after the adapter has removed its beans, so
                // freshCheckBTNS sees no selection when edit mode is entered again.
                favoriteBeanList.clear();
                freshListState();
                setEditable(false);
                searchMenu.setVisibility(View.VISIBLE);
                titleView.updateRightText("");
            }

            @Override
            public void onFailed() {
            }
        });

    }

    /**
     * The bean is not used; entering edit mode starts with the adapter's own selection state.
     */
    private void more(final FavoriteBean favoriteBean) {
        searchMenu.setVisibility(View.GONE);
        titleView.updateRightText("取消");
        setEditable(true);
    }

    private void setEditable(boolean editable) {
        isEditable = editable;
        if (isEditable) {
            // freshCheckBTNS runs after the adapter becomes editable, so the buttons start
            // disabled unless something is already selected.
            favoriteAdapter.setEditable(true);
            listView.setCanRefresh(false);
            bottomLayout.setVisibility(View.VISIBLE);
            freshCheckBTNS();
        } else {
            listView.setCanRefresh(true);
            favoriteAdapter.setEditable(false);
            bottomLayout.setVisibility(View.GONE);
        }

    }

    private void freshListState() {
        // An empty adapter also stops load-more, since there is no last item to page from.
        if (favoriteAdapter.getCount() == 0) {
            listView.setCanLoadMore(false);
            emptyLay.setVisibility(View.VISIBLE);

        } else {
            emptyLay.setVisibility(View.GONE);
            listView.setCanLoadMore(true);
        }

    }

    @Override
    public void onFreshEnd(List<FavoriteBean> favoriteBeanList) {
        dismissLoadingDialog();
        listView.onRefreshComplete();
        // A fresh result replaces all adapter data; freshListState then shows or hides the empty
        // view.
        favoriteAdapter.setFavoriteBeanList(favoriteBeanList);
        freshListState();

    }

    @Override
    public void onLoadEnd(List<FavoriteBean> favoriteBeanList) {
        listView.onLoadMoreComplete();
        // A null or empty page means no more data, so load-more is turned off until a refresh or
        // delete calls freshListState again.
        if (favoriteBeanList != null && favoriteBeanList.size() != 0) {
            favoriteAdapter.addFavoriteBeanList(favoriteBeanList);
            listView.setCanLoadMore(true);
        } else {
            listView.setCanLoadMore(false);
        }
    }


    private void freshCheckBTNS() {
        // Delete and forward are enabled exactly when at least one item is selected.
        if (favoriteAdapter.getSelectedFavoriteBeanList().size() > 0) {
            deleteBTN.setEnabled(true);
            redirectBTN.setEnabled(true);
        } else {
            deleteBTN.setEnabled(false);
            redirectBTN.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The forward result is handed to RedirectHelper first; an OK result then also ends edit
        // mode if it was on.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
        if (resultCode == RESULT_OK && isEditable) {
            setEditable(false);
            searchMenu.setVisibility(View.VISIBLE);
            titleView.updateRightText("");
        }
    }


    public static void toActivity(Context context) {
        // A null context is ignored and no activity is started.
        if (context != null) {
            Intent intent = new Intent(context, MyFavoriteListActivity.class);
            context.startActivity(intent);
        }
    }
}
