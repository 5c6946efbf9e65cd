/*
 * Implements a header view that holds the chosen members as a horizontal strip of name chips,
 * followed by a search field. The hosting Context must implement ViewCallback, because the
 * constructor casts it. Removals are reported as LAY_QUANZI_MEMBER_ADD_CANCEL and search text
 * changes as LAY_QUANZI_MEMBER_SEARCH_CHANGED. Callers fill the strip through addMember,
 * addMemberList and setMember. Chips are removed by tapping them, or by pressing delete twice
 * while the search field is empty: the first press highlights the last chip and the second removes
 * it. RecyclerAdapter owns the selected list, and its listener routes removals back through this
 * layout.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ViewCallback;
import cn.com.peltevel.fiberhome.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class QuanZiSearchLayout extends LinearLayout {

    private RecyclerView recyclerMember;
    private EditText edSearch;
    private ViewCallback viewCallback;
    /**
     * Cap on the chip strip's width, set to 80% of this layout's width in onSizeChanged. It is 0
     * until the first size change.
     */
    private int mMaxWidth;
    private View imgSearch;
    /**
     * Tracks the two-step delete: false means the next empty-field delete highlights the last
     * chip, true means it removes it.
     */
    private boolean pDelete = false;
    LinearLayoutManager linearLayoutManager;
    RecyclerAdapter adapter;

    public QuanZiSearchLayout(Context context) {
        this(context, null);
    }

    public QuanZiSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewCallback = (ViewCallback) context;
        LayoutInflater.from(context).inflate(R.layout.layout_quanzi_top_searcher, this, true);
        recyclerMember = (RecyclerView) findViewById(R.id.recycler_member);
        edSearch = (EditText) findViewById(R.id.ed_search);
        recyclerMember.setHasFixedSize(true);
        recyclerMember.setItemAnimator(null);

        // Measures every adapter item to size the strip to the chips' total width, capped at
        // mMaxWidth, with the incoming height spec's size. Example: three 100 px chips in a 500 px
        // layout give min(300, 400) = 300. Any exception falls back to the default measurement.
        linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                try {
                    if (state.getItemCount() >= 0) {
                        int measureHeight = MeasureSpec.getSize(heightSpec);
                        int measureWidth = 0;
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            View view = recycler.getViewForPosition(i);
                            measureChild(view, widthSpec, heightSpec);
                            measureWidth += view.getMeasuredWidth();

                        }
                        measureWidth = Math.min(measureWidth, mMaxWidth);
                        setMeasuredDimension(measureWidth, measureHeight);
                    } else {
                        super.onMeasure(recycler, state, widthSpec, heightSpec);
                    }
                } catch (Exception e) {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }
            }
        };
        linearLayoutManager.setOrientation(HORIZONTAL);
        recyclerMember.setLayoutManager(linearLayoutManager);
        recyclerMember.setAdapter(adapter = new RecyclerAdapter());
        adapter.setOnRecyclerViewListener(new RecyclerAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position, Response073.UserInfo u) {
                if (u != null) {
                    removeMember(u);
                    viewCallback.onViewCallback(ViewCallback.LAY_QUANZI_MEMBER_ADD_CANCEL, u);
                }
            }

            @Override
            public void onLastRemoved(int position, Response073.UserInfo u) {
                if (u != null) {
                    adapter.remove(u);
                    recyclerMember.requestLayout();
                    imgSearch.setVisibility(adapter.getItemCount() > 0 ? GONE : VISIBLE);
                    edSearch.setText("");
                    viewCallback.onViewCallback(ViewCallback.LAY_QUANZI_MEMBER_ADD_CANCEL, u);
                }
            }
        });
        edSearch.addTextChangedListener(new TextWatcher() {
            // Starts empty, so input made only of spaces trims to "" and is never reported.
            private String last = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String curr = edSearch.getText().toString().trim();
                if (!last.equals(curr)) {
                    viewCallback.onViewCallback(ViewCallback.LAY_QUANZI_MEMBER_SEARCH_CHANGED, edSearch.getText().toString().trim());
                    last = curr;
                }
            }
        });
        // Losing focus drops any pending highlight and resets the two-step delete.
        // clearSearchInputFocusAndContent triggers this when the field had focus.
        edSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imgSearch.setVisibility(View.GONE);
                } else {
                    pDelete = false;
                    adapter.prepareToRemoveTheLast(pDelete);
                }
            }
        });
        edSearch.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete is consumed only on key-down with an empty field, so ordinary deleting of
                // typed text is not affected.
                if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DEL == keyCode
                        && TextUtils.isEmpty(edSearch.getText().toString())) {
                    prepareToOrDoRemoveTheLast();
                    return true;
                }
                return false;
            }
        });
        imgSearch = findViewById(R.id.img_search);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps 20% of the width free for the search field next to the chips.
        mMaxWidth = (int) (w * 0.8f);
    }

    public void clearSearchInputFocusAndContent() {
        if (null != edSearch) {
            edSearch.clearFocus();
            edSearch.setText("");
        }
    }

    public void setSearchHint(String text) {
        edSearch.setHint(text);
    }

    public boolean isSearching() {
        return 0 != edSearch.getText().length();
    }

    /**
     * The first call highlights the last chip; the next call removes it. Flipping pDelete after
     * either branch makes the calls alternate.
     */
    private void prepareToOrDoRemoveTheLast() {
        if (!pDelete) {
            adapter.prepareToRemoveTheLast(true);
        } else {
            adapter.removeTheLast();
        }
        pDelete = !pDelete;
        recyclerMember.requestLayout();
    }

    /**
     * Appends at the end, which also clears any highlight (add calls
     * prepareToRemoveTheLast(false)), scrolls to the new chip, hides the search icon and empties
     * the search field.
     */
    public void addMember(Response073.UserInfo member) {
        adapter.add(member, adapter.getItemCount());
        recyclerMember.requestLayout();
        recyclerMember.smoothScrollToPosition(adapter.getItemCount());
        imgSearch.setVisibility(View.GONE);
        clearSearchInputFocusAndContent();
    }

    public void addMemberList(List<Response073.UserInfo> memberList) {
        adapter.addList(memberList, adapter.getItemCount());
        recyclerMember.requestLayout();
        recyclerMember.smoothScrollToPosition(adapter.getItemCount());
        imgSearch.setVisibility(View.GONE);
        clearSearchInputFocusAndContent();
    }


    /**
     * Does nothing to the list if the member is absent. The search icon comes back when the list
     * becomes empty.
     */
    public void removeMember(Response073.UserInfo member) {
        adapter.remove(member);
        recyclerMember.requestLayout();
        imgSearch.setVisibility(adapter.getItemCount() > 0 ? GONE : VISIBLE);
        clearSearchInputFocusAndContent();
    }

    public void setMember(List<Response073.UserInfo> data) {
        imgSearch.setVisibility(data.size() > 0 ? GONE : VISIBLE);
        clearSearchInputFocusAndContent();
        adapter.set(data);
        recyclerMember.requestLayout();
        recyclerMember.smoothScrollToPosition(adapter.getItemCount());
    }

    /**
     * Returns the adapter's own list object, so changes by the caller change the displayed
     * selection without any adapter notification.
     */
    public List<Response073.UserInfo> getSeletedUserInfoList() {
        return null != adapter ? adapter.getUserList() : null;
    }

    public int getSeletedUserInfoListSize() {
        return null != adapter ? adapter.getUserList().size() : 0;
    }


    /**
     * Holds the selected users in order and renders each as a name chip. When lastSelected is set,
     * the last chip gets a translucent dark background.
     */
    static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        private final List<Response073.UserInfo> userList = new ArrayList<>();
        private boolean lastSelected;
        private OnRecyclerViewListener onRecyclerViewListener;

        public List<Response073.UserInfo> getUserList() {
            return userList;
        }

        public void set(List<Response073.UserInfo> data) {
            userList.clear();
            userList.addAll(data);
            notifyDataSetChanged();
        }

        public void add(Response073.UserInfo item, int position) {
            prepareToRemoveTheLast(false);
            userList.add(position, item);
            notifyItemInserted(position);
        }

        public void addList(List<Response073.UserInfo> item, int position) {
            prepareToRemoveTheLast(false);
            userList.addAll(position, item);
            notifyItemRangeInserted(position, item.size());
        }

        /**
         * Looks the item up with indexOf, so the match relies on UserInfo equality. The position
         * is taken before removal so the right row is notified.
         */
        public void remove(Response073.UserInfo item) {
            int position = userList.indexOf(item);
            if (-1 != position) {
                userList.remove(item);
                notifyItemRemoved(position);
            }
        }

        /**
         * Only the last row is rebound, because only its background depends on lastSelected.
         */
        public void prepareToRemoveTheLast(boolean isSelected) {
            lastSelected = isSelected;
            notifyItemChanged(getItemCount() - 1);
        }

        /**
         * Clears the highlight and passes the last user to the listener without removing it here.
         * If no listener is set, nothing is removed.
         */
        public void removeTheLast() {
            if (userList.size() > 0) {
                lastSelected = false;
                int position = userList.size() - 1;
                if (null != onRecyclerViewListener) {
                    onRecyclerViewListener.onLastRemoved(position, userList.get(position));
                }
            }
        }

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        @Override
        public int getItemCount() {
            return userList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recylcer_quanzi_search_member, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.mTxt = (TextView) view.findViewById(R.id.tx_member);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            Response073.UserInfo info = userList.get(position);
            viewHolder.userInfo = info;
            viewHolder.mTxt.setText(info.name);
            if (lastSelected && position >= getItemCount() - 1) {
                viewHolder.itemView.setBackgroundColor(0x33000000);
            } else {
                viewHolder.itemView.setBackgroundColor(0x00000000);
            }
        }

        /**
         * 自定义的ViewHolder，持有每个Item的的所有界面元素
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            Response073.UserInfo userInfo;
            TextView mTxt;

            public ViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Response073.UserInfo u = userInfo;
                // The position is looked up from the bound user rather than the holder's adapter
                // position. A user no longer in the list is logged and the click is ignored.
                int position = userList.indexOf(u);
                if (position >= 0) {
                    if (null != onRecyclerViewListener) {
                        onRecyclerViewListener.onItemClick(position, u);
                    }
                } else {
                    LogUtil.e("RecyclerAdapter 错误的 position[" + position + "]");
                }
            }
        }

        public interface OnRecyclerViewListener {
            void onItemClick(int position, Response073.UserInfo u);

            void onLastRemoved(int position, Response073.UserInfo u);
        }
    }

}
