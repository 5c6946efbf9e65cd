/*
 * Lists local documents grouped by type in an expandable list inside SelectFileActivity.
 * onActivityCreated wires the views and starts a LocalFileScannerTask. Its callback either shows
 * the empty view, or splits the ordered map of group name to files into parallel lists for
 * ExpandableListAdapter. refresh records a position and reruns the scan, and that position decides
 * whether the host's refresh indicator is stopped. The scroll listener lets the host enable
 * swiping only while the list sits at its top.
 */
package cn.com.peltevel.fiberhome.moudle.party.newtask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.document.FileResultCallback;
import cn.com.peltevel.fiberhome.util.document.LocalFileScannerTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class DocumentFragment extends FileBaseFragment {

	private ExpandableListView expandableListView;
	private ExpandableListAdapter adapter;
	private View loadingView;
	private View rootView;
	private View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and returned again on later calls, so the views looked up in
		// initView stay part of the tree being shown.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_task_document, container, false);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The super call must come first because it sets the activity field the scan callback
		// uses; initView must precede initData because the callback touches loadingView, emptyView
		// and the list.
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();

	}
	
	@Override
	protected void refresh(int position) {
		this.position = position;
		initData();
	}

	private void initView() {
		expandableListView = (ExpandableListView) rootView.findViewById(R.id.listview);
		loadingView = rootView.findViewById(R.id.loadingView);
		emptyView = rootView.findViewById(R.id.empty_lay);
		expandableListView.setGroupIndicator(null);
		// keep only one group expanded at a time
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				int count = adapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					if (groupPosition != i) {
						expandableListView.collapseGroup(i);
					}
				}
			}
		});
		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});

		expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Swiping is enabled only when row 0 is first and its top edge is at 0, or when
				// there are no rows at all; any scroll offset disables it.
				if(firstVisibleItem == 0
						&& (expandableListView.getChildAt(0) == null || expandableListView.getChildAt(0).getTop() == 0)) {
					((SelectFileActivity) getActivity()).setSwipeEnabledTrue();
				}else {
					((SelectFileActivity) getActivity()).setSwipeEnabledFalse();
				}
			}
		});
		loadingView.setVisibility(View.VISIBLE);
	}

	private void initData() {
		new LocalFileScannerTask(getActivity(), new FileResultCallback<LinkedHashMap<String, List<Chat>>>() {
			@Override
			public void onResultCallback(LinkedHashMap<String, List<Chat>> result) {
				// The screen may be gone by the time the scan finishes.
				if (getActivity() == null) {
					return;
				}
				loadingView.setVisibility(View.GONE);
				// Dropping the adapter removes rows left from an earlier scan.
				if (result.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					if (adapter != null) {
						adapter = null;
						expandableListView.setAdapter(adapter);
					}
				}else {
					emptyView.setVisibility(View.GONE);
					List<List<Chat>> list = new ArrayList<List<Chat>>();
					List<String> group = new ArrayList<String>();
					Set<String> set = result.keySet();
					// The map keeps insertion order, so index i in group and index i in list
					// describe the same type.
					for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
						String temp = it.next();
						group.add(temp);
						List<Chat> value = result.get(temp);
						list.add(value);
					}

					adapter = new ExpandableListAdapter(getActivity(), group, list);
					expandableListView.setAdapter(adapter);
					// The map is non-empty here, so group 0 exists; expanding it fires the
					// listener above, which collapses any other group.
					expandableListView.expandGroup(0);
				}
				// position stays -1 from FileBaseFragment until refresh sets it, so only a scan
				// started by refresh with position 0 stops the host's refresh.
				if (position == 0) {
					activity.stopRefresh();
				}
			}
		}).execute();
	}
}
