/*
 * Shows a searchable, refreshable list of task info items supplied by TaskDataSource and lets the
 * user pick one. The data source calls back through OnDataChangeListener, which toggles load-more,
 * the empty layout and the loading dialog. Typing a non-empty search key, or pressing cancel, sets
 * the key and refreshes the list. Picking a row posts an AttachFileEvent carrying the item and
 * page type on EventBus and closes the screen. Font-size changes reach the list only while the
 * activity is resumed.
 */
package cn.com.peltevel.fiberhome.moudle.party.newtask;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.view.CustomTouchLinearLayout;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoAdapter;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

import de.greenrobot.event.EventBus;

public class TaskInfosActivity extends BaseActivity implements OnDataChangeListener, View.OnTouchListener {

    private RefreshListView listView;
    private InfoAdapter mAdapter;
    private InfoLayoutDataSource dataSource;
    private int pageType;
    private String titleStr;
    private SearchEditText mSearchEdit;
    private TextView mCancel;
    private String key;
    private ViewGroup search_layout;
    private ViewGroup search_layout_enter;
    private CustomTouchLinearLayout rootLay;
    /**
     * Rebinds the rows after a font-size change, and in both cases shows the size hint anchored to
     * rootLay; it relies on mAdapter and rootLay, which initView assigns.
     */
    private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        @Override
        public void sizeChanged(int size) {
            mAdapter.notifyDataSetChanged();
            FontSizeManager.getIns().showPopHint(TaskInfosActivity.this, rootLay);
        }

        @Override
        public void sizeNotChanged() {
            FontSizeManager.getIns().showPopHint(TaskInfosActivity.this, rootLay);
        }
    };

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_taskinfos;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (v
                        .getId() != R.id.search_edit) {
                    KeyBoardUtils.hideKeyboard(TaskInfosActivity.this);
                }
                break;
        }
        return false;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        search_layout = (ViewGroup) findViewById(R.id.search_layout);
        search_layout_enter = (ViewGroup) findViewById(R.id.search_layout_enter);
        // Tapping the search placeholder hides it and moves focus and the keyboard to the real
        // search field.
        search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_layout.setVisibility(View.GONE);
                mSearchEdit.requestFocus();
                KeyBoardUtils.showSoftKeyboard(mSearchEdit);
            }
        });
        mSearchEdit = (SearchEditText) findViewById(R.id.search_edit);
        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable editable) {
                key = editable.toString();
                // An empty key does not refresh, so clearing the text alone keeps the filtered
                // results; the cancel button resets the key explicitly.
                if (!TextUtils.isEmpty(key)) {
                    ((TaskDataSource) dataSource).setKey(key);
                    dataSource.freshData();
                }
            }
        });
        mCancel = (TextView) findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text listener with an empty key, which it ignores,
                // so the key is reset and the list refreshed just below.
                mSearchEdit.getText().clear();
                KeyBoardUtils.hideKeyboard(TaskInfosActivity.this);
                search_layout.setVisibility(View.VISIBLE);
                ((TaskDataSource)dataSource).setKey("");
                dataSource.freshData();
            }
        });
        listView = (RefreshListView) findViewById(R.id.list);
        listView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (dataSource != null && listView != null) {
                    // More is loaded only once a pull refresh has finished; otherwise the footer
                    // is ended at once so it does not stay in its loading state.
                    if (listView.isRefreshComplete()) {
                        dataSource.loadMore();
                    } else {
                        listView.onLoadMoreComplete();
                    }
                }

            }
        });
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (dataSource != null) {
                    dataSource.freshData();
                }
            }
        });
        mAdapter = new InfoAdapter(this);
        listView.setLoadEndText("");
        listView.setAdapter(mAdapter);
        // Load-more starts off until onDataChanged or onDataFreshEnd learn from the data source
        // whether more pages exist.
        listView.onLoadMoreComplete();
        listView.setCanLoadMore(false);
        listView.setEmptyView(emptyView);

        rootLay = (CustomTouchLinearLayout) getViewById(R.id.root_lay);
        // Every touch dispatched through the root layout is forwarded to FontSizeManager, which
        // may then report a size change to sizeChangeCb.
        rootLay.addDispatchHook(new CustomTouchLinearLayout.IDispatchHook() {
            @Override
            public void dispatchHookCallback(MotionEvent ev) {
                FontSizeManager.getIns().changeEvent(ev);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Event.AttachFileEvent event=new Event.AttachFileEvent();
                // The click position runs one ahead of the adapter index, so row position 1 reads
                // adapter item 0.
                event.data=(NewInfo)mAdapter.getItem(position-1).data;
                event.type=pageType;
                EventBus.getDefault().post(event);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so a screen that is not in front neither
        // rebinds nor shows the hint.
        FontSizeManager.getIns().registerCb(sizeChangeCb);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }

    @Override
    protected void initData() {
        // Reads the extras written by toActivity; type defaults to 1, and a missing or empty title
        // leaves the title unchanged.
        pageType = getIntent().getIntExtra("type", 1);
        titleStr = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(titleStr)) {
            titleView.setTitle(titleStr);
        }
        dataSource = new TaskDataSource(this, this, pageType, key);
        // Needs the mAdapter created in initView; the loading dialog shown below is dismissed in
        // onDataFreshEnd.
        mAdapter.setDataSource(dataSource);
        if (dataSource != null) {
            dataSource.freshData();
            showLoadingDialog();
        }
    }

    @Override
    public void onDataChanged() {
        // Recomputes load-more after every data change, then redraws the rows.
        if (dataSource != null && dataSource.canLoadMore()) {
            listView.setCanLoadMore(true);
        } else {
            listView.setCanLoadMore(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataFreshStart() {

    }

    /**
     * Fills the empty layout's text with the no-data message and shows or hides that layout.
     */
    private void setEmptyViewVisible(boolean isVisible) {
        ViewGroup emptyView = (ViewGroup) getViewById(R.id.empty_lay);
        TextView emptyViewText = (TextView) emptyView.findViewById(R.id.empty_view_text);
        emptyViewText.setText("没有数据~");
        ViewUtils.setVisible(emptyView, isVisible);
    }

    @Override
    public void onDataLoadEnd() {
        // Ends the load-more footer state started by onLoadMore.
        listView.onLoadMoreComplete();
    }

    @Override
    public void onDataFreshEnd() {
        // Closes both the loading dialog from initData and the pull-refresh indicator. Shows the
        // empty layout exactly when the source holds zero items, and resets load-more from
        // canLoadMore.
        dismissLoadingDialog();
        listView.onRefreshComplete();
        if (dataSource.count() == 0) {
            setEmptyViewVisible(true);
        } else {
            setEmptyViewVisible(false);
        }

        if (dataSource != null && dataSource.canLoadMore()) {
            listView.setCanLoadMore(true);
        } else {
            listView.setCanLoadMore(false);
        }
    }

    /**
     * Starts this screen with the page type and title that initData reads back; a null context
     * does nothing.
     */
    public static void toActivity(Context context, int pageType, String title) {
        if (context != null) {
            Intent intent = new Intent(context, TaskInfosActivity.class);
            intent.putExtra("type", pageType);
            intent.putExtra("title", title);
            context.startActivity(intent);
        }
    }
}
