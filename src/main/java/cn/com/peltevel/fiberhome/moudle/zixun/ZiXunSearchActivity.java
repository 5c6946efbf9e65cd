/*
 * Search screen for news: it shows server-supplied hot keywords in a grid and a short list of
 * recent search words, and sends any chosen word to the results screen. initView starts the
 * hot-word request, loads the stored history and then wires the click handlers. Each search path
 * (history tap, hot-word tap, search button) calls saveCacheDdata and then goToResult, so the word
 * moves to the front of history and is written back under the key "searchzixun" before its results
 * open. The activity's cacheList is the same list object the HistoryWordAdapter displays, so edits
 * to it appear once the adapter is notified.
 */
package cn.com.peltevel.fiberhome.moudle.zixun;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.SearchAdapter;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request012;
import cn.com.peltevel.fiberhome.http.response.Response011;
import cn.com.peltevel.fiberhome.http.response.Response012;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.ViewHolder;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class ZiXunSearchActivity extends BaseActivity implements View.OnClickListener {
    private GridView hot_serach_content;
    private ListView lv_history_search;
    private RelativeLayout rl_hot_search, rl_history_search;
    /**
     * Hot words from the last code-0 APP012 response; MyAdapter and the grid click listener both
     * index it by grid position.
     */
    private List<Response012.HotWord> lists;
    private String index = "0";
    private Response011 response011;
    private List<Response011.SearchInfo> newsList;
    private SearchAdapter adapter;
    private TextView clear_words;
    /**
     * getCacheData leaves this non-null; HistoryWordAdapter holds this same list object, so
     * in-place changes here are what the history list shows after a notify.
     */
    private List<String> cacheList;// 历史搜索词汇
    private HistoryWordAdapter historyWordAdapter;
    private EditText et_search;
    private ImageView zixun_search;
    private ImageView go_back;
    /**
     * One colour per hot-word grid position, looked up by position in MyAdapter.getView and reused
     * in order when keywordList has more words than this array has entries.
     */
    private int[] colors = new int[]{R.color.word_1, R.color.word_2, R.color.word_3, R.color.word_3, R.color.word_1, R.color.word_2};

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_zixun_search;
    }

    @Override
    protected void initView() {
        StatusBarCompat.compat(this, -1, true);
        rl_hot_search = (RelativeLayout) findViewById(R.id.rl_hot_search);// 热门搜索的关键词
        hot_serach_content = (GridView) findViewById(R.id.hot_serach_content);// 热门搜索内容--九宫格控件
        rl_history_search = (RelativeLayout) findViewById(R.id.rl_history_search);// 历史搜索词汇
        lv_history_search = (ListView) findViewById(R.id.lv_history_search);// 历史搜索词汇
        clear_words = (TextView) findViewById(R.id.clear_words);
        et_search = (EditText) findViewById(R.id.et_search);
        zixun_search = (ImageView) findViewById(R.id.zixun_search);
        go_back = (ImageView) findViewById(R.id.go_back);
        request012();
        // The history section starts hidden and is shown only when stored history has words, so an
        // empty history shows no heading.
        rl_history_search.setVisibility(View.GONE);
        getCacheData();

        if (cacheList != null && cacheList.size() > 0) {
            rl_history_search.setVisibility(View.VISIBLE);
            historyWordAdapter = new HistoryWordAdapter(cacheList);
            lv_history_search.setAdapter(historyWordAdapter);

            // Tapping a history word saves it again, which moves it to the front, and then opens
            // its results.
            lv_history_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String word = cacheList.get(position);
                    saveCacheDdata(word);
                    goToResult(word);
                }
            });
        }

        clear_words.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // Clearing in place also empties the adapter's view
                                               // of the list, because both hold the same object;
                                               // null is then passed as the stored value under
                                               // "searchzixun", and getCacheData starts from an
                                               // empty list whenever that key reads back as null.
                                               cacheList.clear();
                                               SerializableUtil.SerializableToLocal("searchzixun", context, null);
                                               rl_history_search.setVisibility(View.GONE);
                                               PreferenceUtils.setPrefString(getApplicationContext(), "searchWords", "");
                                           }
                                       }
        );
        /**
         * 热门的搜索词点击
         */
        hot_serach_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight onto lists because MyAdapter shows lists one item per
                // grid cell in the same order.
                Response012.HotWord hotWord = lists.get(position);
                saveCacheDdata(hotWord.name);
                goToResult(hotWord.name);
            }
        });

        zixun_search.setOnClickListener(this);
        go_back.setOnClickListener(this);
        et_search.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    // 请求热门关键词
    private void request012() {
        Request012 request012 = new Request012();
        request012.msgId = "APP012";
        String requestString = gson.toJson(request012);
        // Posts the APP012 request as JSON to Servers.server_network. Only a response with code 0
        // fills the grid, a non-zero code shows the server's message as a toast, and a null result
        // or null parse changes nothing.
        MyHttpUtils.post(true, true, this, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                LogUtil.i(result);
                if (result != null) {
                    Response012 response012 = GsonUtils.fromJson(result, Response012.class);
                    if (response012 != null) {
                        if (response012.code == 0) {
                            Response012.ResultMap1 resultMap = response012.resultMap;
                            // A missing keyword list hides the whole hot-word section instead of
                            // leaving an empty grid.
                            if (resultMap.keywordList == null) {
                                rl_hot_search.setVisibility(View.GONE);
                            } else {
                                rl_hot_search.setVisibility(View.VISIBLE);
                                // lists is assigned before the adapter is attached because
                                // MyAdapter reads it from getCount onward.
                                lists = resultMap.keywordList;
                                MyAdapter adapter = new MyAdapter();
                                hot_serach_content.setAdapter(adapter);
                            }
                        } else {
                            ToastUtil.showShort(getApplicationContext(), response012.message);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                KeyBoardUtils.closeKeybordByEditText(et_search, ZiXunSearchActivity.this);
                finish();
                break;
            case R.id.et_search: {
                et_search.getText().toString().trim().length();
            }
            break;
            case R.id.zixun_search:
                // The network check runs before the empty check, so with no network even an empty
                // field gets the network toast rather than the empty-input toast.
                String word = et_search.getText().toString().trim();
                LogUtil.i(word);
                if (NetUtils.hasNetwork(getApplicationContext())) {
                    if (!TextUtils.isEmpty(word)) {
                        // The box is cleared before navigating, so coming back shows an empty
                        // field while the word sits at the top of history.
                        et_search.getText().clear();
                        saveCacheDdata(word);
                        goToResult(word);
                    } else {
                        ToastUtil.showShort(getApplicationContext(), "搜索内容不能为空");
                    }
                } else {
                    ToastUtil.showShort(getApplicationContext(), "当前没有网络,请检查网络状态");
                }
                break;
            default:
                break;
        }

    }

    private void goToResult(String name) {
        InfoActivity.toSearchResultActivity(this, name);
    }

    // 热门搜索词九宫格适配器
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // lists is non-null here because this adapter is only created after lists gets a
            // non-null keyword list.
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed in; a recycled view is
            // rebound with the new word and colour.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.activity_zixun_search_hotword, null);
            }
            TextView tv_hot_word = ViewHolder.get(convertView, R.id.tv_hot_word);
            String hotword = lists.get(position).name;
            tv_hot_word.setText(hotword);
            // The colour cycles by position: with six colours, position 7 uses colors[7 % 6] =
            // colors[1], R.color.word_2.
            tv_hot_word.setTextColor(getResources().getColor(colors[position % colors.length]));
            return convertView;
        }

    }

    /**
     * 以下是对历史搜索词汇进行缓存操作
     */

    // 从本地取出历史搜索词汇
    private void getCacheData() {
        // The raw List.class type means the element type of the stored list is not checked here.
        cacheList = SerializableUtil.SerializableFromLocal("searchzixun", context, List.class);
        // The empty-list fallback lets saveCacheDdata and the clear button use cacheList without
        // null checks.
        if (cacheList == null) {
            cacheList = new ArrayList<String>();
        }
    }

    // 添加搜素词汇们缓存的数据
    private void saveCacheDdata(String str) {
        // Words rejected by MyTextUtils.isEmpty leave both the list and the stored copy untouched.
        if (MyTextUtils.isEmpty(str)) {
            return;
        }
        // A repeated word is inserted at the front and its older copy is then removed from index 1
        // on; e.g. [b, a, c] with "a" becomes [a, b, a, c], then i = 2 removes the older a, giving
        // [a, b, c].
        if (cacheList.contains(str)) {
            cacheList.add(0, str);
            for (int i = 1; i < cacheList.size(); i++) {
                if (cacheList.get(i).equals(str)) {
                    cacheList.remove(i);
                }
            }
        } else {
            cacheList.add(0, str);
        }
        // 由于历史搜索值保存最近搜索的3个,所以进行下操作
        for (int i = 0; i < cacheList.size(); i++) {
            // A call adds at most one new word, so a list of three grows to four and i = 3 removes
            // the oldest, leaving three.
            if (i > 2) {
                cacheList.remove(i);
            }
        }
        // 刷新数据
        if (rl_history_search.getVisibility() == View.GONE) {
            rl_history_search.setVisibility(View.VISIBLE);
        }
        // When history was empty at startup, initView never created the adapter or its click
        // listener, so both are created here on the first saved word.
        if (historyWordAdapter == null) {
            historyWordAdapter = new HistoryWordAdapter(cacheList);
            lv_history_search.setAdapter(historyWordAdapter);
            lv_history_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String word = cacheList.get(position);
                    saveCacheDdata(word);
                    goToResult(word);
                }
            });
        }
        // The adapter already holds this same list, so reassigning it keeps the reference and the
        // call chiefly triggers the redraw.
        historyWordAdapter.updateData(cacheList);
        // The updated list is written back under the same key getCacheData reads, on every search.
        SerializableUtil.SerializableToLocal("searchzixun", context, cacheList);
    }

    /**
     * Shows history words in list order. It keeps the reference it is given rather than a copy, so
     * it displays the activity's in-place edits.
     */
    private class HistoryWordAdapter extends BaseAdapter {
        private List<String> cacheList;

        public HistoryWordAdapter(List<String> cacheList) {
            this.cacheList = cacheList;
        }

        @Override
        public int getCount() {
            return cacheList.size();
        }

        @Override
        public Object getItem(int position) {
            return cacheList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.activity_zixun_search_history_item, null);
            }
            TextView item_words = ViewHolder.get(convertView, R.id.item_words);
            String historyWord = cacheList.get(position);
            item_words.setText(historyWord);
            return convertView;
        }

        /**
         * Takes the list to show and calls notifyDataSetChanged so the ListView rebinds its rows.
         */
        public void updateData(List<String> cacheList) {
            this.cacheList = cacheList;
            notifyDataSetChanged();
        }
    }

}
