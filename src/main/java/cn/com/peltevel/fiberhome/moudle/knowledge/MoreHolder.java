/*
 * Binds the "more" row of knowledge search results: tapping it opens SearchTopicActivity for the
 * row's search key, passing the isMyHelp flag given at construction.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.view.View;
import android.view.ViewGroup;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.http.response.KnowledgeSearch;

public class MoreHolder extends BaseHolder<KnowledgeSearch> {

    private boolean isMyHelp;

    public MoreHolder(ViewGroup parent, boolean isMyHelp) {
        super(parent, R.layout.layout_knowledge_search_item_more);
        this.isMyHelp = isMyHelp;
    }

    @Override
    public void setData(final KnowledgeSearch knowledgeSearch) {
        // The listener is replaced on every bind, so it always uses the key of the item bound most
        // recently.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTopicActivity.startActivity(getContext(), knowledgeSearch.key, isMyHelp);
            }
        });
    }
}
