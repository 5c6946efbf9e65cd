/*
 * Shows a PopupWindow of a given width that lists PopuBean items in a vertical RecyclerView
 * through a PopuAdapter. The constructor inflates the content view and configures the window
 * before it builds the list, because initView needs the recyclerview that init looks up. Tapping a
 * row marks it as the only checked item, redraws the list, hands the item to the PopuCallBack and
 * closes the window. Rows are supplied through setList.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom.popu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class TaskPopuWindow<T extends PopuBean> extends PopupWindow {
    private Context context;
    private RecyclerView recyclerview;
    private int width;
    private PopuAdapter<T> adapter;
    private PopuCallBack<T> callBack;

    /**
     * The width must be set before init runs, because init passes it to setWidth.
     */
    public TaskPopuWindow(Context context, int width, PopuCallBack<T> callBack) {
        this.width = width;
        this.context = context;
        this.callBack = callBack;
        init();
        initView();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_task_popu, null);
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        setContentView(view);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set, fully transparent, because PopupWindow on older Android
        // versions only closes on an outside touch when it has a background.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);//设置弹窗背景色
        setAnimationStyle(R.style.task_pop);//设置弹窗动画
        // With outside touches and focus enabled, a tap outside the window or the back key closes
        // it.
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
    }

    private void initView() {
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.recycleview_line_member));
        adapter = new PopuAdapter<>();
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                T item = (T) adapter.getItem(position);
                List<T> dataList = adapter.getData();
                // Items whose id equals the clicked item's id re-set the clicked item's flag and
                // keep their own flags, and every other item is cleared. With ids 1, 2 and 3 and a
                // click on id 2, items 1 and 3 end up unchecked and item 2 ends up checked.
                for (int i = 0; i < dataList.size(); i++) {
                    if(item.getId() == dataList.get(i).getId()){
                        item.checked = true;
                    }else{
                        dataList.get(i).checked = false;
                    }
                }
                adapter.notifyDataSetChanged();
                // With no callback, the selection is still highlighted, but the window stays open.
                if(callBack != null){
                    callBack.OnItemClick(item);
                    dismiss();
                }
            }
        });
    }

    /**
     * Updates both the stored width and the live window width. The stored value is only read by
     * init, which has already run.
     */
    public void setPopWidth(int width){
        this.width = width;
        setWidth(width);
    }

    /**
     * addData appends, so a second call adds rows after the existing ones instead of replacing
     * them.
     */
    public void setList(List<T> data) {
        adapter.addData(data);
    }
}
