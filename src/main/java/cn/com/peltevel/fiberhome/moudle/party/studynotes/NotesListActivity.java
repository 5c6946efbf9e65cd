/*
 * Shows the current user's study notes as a paged list, fetching 20 entries per request from the
 * notes server and appending them to NotesListAdapter. initData shows a loading dialog and
 * requests the first page. After that, the adapter's load-more callback calls loadData again
 * whenever the list is scrolled near its end. The index field is the offset of the next page and
 * advances only after a page arrives. When a note is edited in the screen the adapter opens with
 * request code 111, onActivityResult patches that note in place instead of reloading the list.
 */
package cn.com.peltevel.fiberhome.moudle.party.studynotes;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.CommonRequest;
import cn.com.peltevel.fiberhome.http.response.NotesDetailResponse;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class NotesListActivity extends BaseActivity {
    private RecyclerView recyclerview;
    private NotesListAdapter adapter;
    /**
     * Offset of the next page to request; starts at 0 and grows by pagesize after each successful
     * response, giving 0, 20, 40 and so on.
     */
    private int index;
    private List<NotesBean> notesBeanList = new ArrayList<>();
    private int pagesize = 20;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_notes_list;
    }

    @Override
    protected void initView() {
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));

        recyclerview.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.recycleview_line_knowledge));
        adapter = new NotesListAdapter(this);
        // Fires when the list nears its end while load-more is enabled; it reuses the current
        // offset, so a failed page is asked for again from the same place.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData();
            }
        }, recyclerview);
        adapter.setEnableLoadMore(true);
        // Shown in place of rows while the adapter holds no data, for example when the first page
        // comes back empty.
        adapter.setEmptyView(R.layout.notes_empty_view);
        recyclerview.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The dialog is dismissed in the request's onFinish, so it covers only this first load;
        // later pages rely on the adapter's load-more footer.
        showLoadingDialog();
        loadData();

    }

    private void loadData() {
        CommonRequest request = new CommonRequest();
        request.msgId = "LEARNIN_NOTE_LIST_USERID";
        request.index = index;
        request.pagesize = pagesize;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_notes);
        yqNetWork.postRequest(request, new YQNetCallBack<NotesDetailResponse>() {
            @Override
            public NotesDetailResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, NotesDetailResponse.class);
            }

            @Override
            public void onSuccess(NotesDetailResponse response) {
                super.onSuccess(response);
                // A response missing any level of resultMap.reasonList counts as a failure and
                // leaves index unchanged, so the next attempt requests the same page.
                if (response != null && response.resultMap != null && response.resultMap.reasonList != null) {
                    int count = response.resultMap.reasonList.size();
                    adapter.addData(response.resultMap.reasonList);

                    // A short page ends paging: with pagesize 20, receiving 7 ends it, while
                    // exactly 20 allows another request; if the data ends on a full page, the
                    // following request returns 0 and ends it then.
                    if (count < pagesize) {
                        adapter.loadMoreEnd(false);
                    } else {
                        adapter.loadMoreComplete();
                    }
                    // Advances by the requested size rather than by count; since a short page ends
                    // paging, the two differ only on the last page.
                    index = index + pagesize;

                } else {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // Marks the footer as failed so the user can trigger loadData again with the same
                // index.
                adapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 matches the request code NotesListAdapter uses when opening EditNotesActivity; the
        // extras attachs, content and noteId are read from the returned intent.
        if (resultCode == RESULT_OK && requestCode == 111) {
            ArrayList<Attachment> attachments = (ArrayList<Attachment>) data.getSerializableExtra("attachs");
            String notecontent = data.getStringExtra("content");
            String noteId=data.getStringExtra("noteId");
            List<NotesBean> datas = adapter.getData();
            // Finds the edited note by id and replaces its text and attachments; the loop stops at
            // the first match, and with no match the list is left as it was.
            for(NotesBean notesBean:datas){
                if(notesBean.noteId.equals(noteId)){
                    notesBean.notecontent=notecontent;
                    notesBean.noteAttachList=attachments;
                    break;
                }
            }
            // Redraws every row so the changed text and the attachment icon reflect the edit.
            adapter.notifyDataSetChanged();

        }
    }
}
