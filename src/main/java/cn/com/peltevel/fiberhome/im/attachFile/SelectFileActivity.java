/*
 * Lets the user pick chat attachments across three tabs (documents, videos, images) and hand the
 * picks back to the caller. loadAllAttachMsg fetches attachment messages through EaseMsgHelper,
 * sorts them by local type and pushes each group into its tab fragment with setData. The fragments
 * share one selection list held here: they read it through isSelected and getSelectAttachSize, and
 * change it through update, which also relabels the confirm and preview buttons. Confirming posts
 * an Event.AttachFileEvent on EventBus and closes the screen. Pull-to-refresh repeats the load,
 * and the fragments turn the gesture on or off from their own scroll listeners.
 */
package cn.com.peltevel.fiberhome.im.attachFile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.widget.SlidingTabLayout;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.opensource.view.ultra.PtrClassicDefaultHeader;
import cn.com.peltevel.opensource.view.ultra.PtrDefaultHandler;
import cn.com.peltevel.opensource.view.ultra.PtrFrameLayout;
import cn.com.peltevel.opensource.view.ultra.PtrHandler;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMMessage;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectFileActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Tab titles in page order, matching the order of the fragments list (document, video, image);
   * getCount uses its length, so there are three pages.
   */
  private static final String[] TITLE = new String[] {"文档", "视频", "图片"};

  private TextView tv_sure;
  private TextView tv_scan;
  private LinearLayout itemview;
  private View view_line_1;
  private View view_line_2;
  private View view_line_3;

  /**
   * Selection shared by all three tabs, kept in the order of picking and free of duplicates by
   * update; the list itself, not a copy, is placed in the event on confirm.
   */
  private ArrayList<EMMessage> selectAttachements = new ArrayList<EMMessage>();
  /**
   * Maximum number of picks, compared by the fragments against getSelectAttachSize before a
   * checkbox may become checked; it is 0 when the intent carries no "limit" extra.
   */
  private int limit;

  private PtrFrameLayout mPtrFrameLayout;

  private ViewPager viewpager;
  FileBaseFragment documentFragment;
  FileBaseFragment videoFragment;
  FileBaseFragment imageFragment;
  private List<FileBaseFragment> fragments = new ArrayList<FileBaseFragment>();

  /**
   * Only way shown to pass the limit in; initView reads it back under the same "limit" key.
   */
  public static void startActivity(Context atcy, int limit) {
    Intent intent = new Intent(atcy, SelectFileActivity.class);
    intent.putExtra("limit", limit);
    atcy.startActivity(intent);
  }

  public int getLimit(){
    return limit;
  }

  @Override
  protected int setContentViewResId() {
    return R.layout.activity_selectfile;
  }

  @Override
  protected void initView() {
    addLeftReturnMenu();
    limit = getIntent().getIntExtra("limit",0);
    mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);
    itemview = (LinearLayout) findViewById(R.id.itemview);
    view_line_1 = findViewById(R.id.view_line_1);
    view_line_2 = findViewById(R.id.view_line_2);
    view_line_3 = findViewById(R.id.view_line_3);
    final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
    header.setPadding(0, BaseUtils.dip(SelectFileActivity.this, 15), 0, 0);
    mPtrFrameLayout.setDurationToCloseHeader(1500);
    mPtrFrameLayout.setHeaderView(header);
    mPtrFrameLayout.addPtrUIHandler(header);
    mPtrFrameLayout.setPtrHandler(new PtrHandler() {
      // Decides from itemview, not from the content view the library passes in, so a pull starts
      // only when itemview cannot scroll further up.
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, itemview, header);
      }

      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        // A pull reloads everything; both load callbacks call stopRefresh to close the header.
        loadAllAttachMsg();
      }
    });
    tv_sure = (TextView) findViewById(R.id.tv_sure);
    tv_scan = (TextView) findViewById(R.id.tv_scan);
    tv_sure.setOnClickListener(this);
    tv_scan.setOnClickListener(this);
    viewpager = (ViewPager) findViewById(R.id.viewpager);
    // With three pages and a limit of 3, every fragment stays created, so setData can reach each
    // tab's views even when that tab has never been shown.
    viewpager.setOffscreenPageLimit(3);

    documentFragment = new DocumentFragment();
    fragments.add(documentFragment);
    videoFragment = new VideoFragment();
    fragments.add(videoFragment);
    imageFragment = new ImageFragment();
    fragments.add(imageFragment);

    // The adapter's instantiateItem rebinds the three fragment fields, so setData reaches the
    // instances actually on screen.
    FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
    viewpager.setAdapter(adapter);

    SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
    // 设置自定义tab的布局
    slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
    slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
    slidingTabLayout.setDistributeEvenly(true);
    slidingTabLayout.setViewPager(viewpager);
    slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
      @Override
      public int getIndicatorColor(int position) {
        return Color.RED;
      }
    });
    slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // The preview button only serves pictures, so it is shown only on the image tab (position
        // 2).
        if (position == 0 || position == 1) {
          tv_scan.setVisibility(View.INVISIBLE);
        } else {
          tv_scan.setVisibility(View.VISIBLE);
        }
        // One underline view per tab; exactly the one matching the selected page is visible.
        if (position == 0) {
          view_line_1.setVisibility(View.VISIBLE);
          view_line_2.setVisibility(View.INVISIBLE);
          view_line_3.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
          view_line_1.setVisibility(View.INVISIBLE);
          view_line_2.setVisibility(View.VISIBLE);
          view_line_3.setVisibility(View.INVISIBLE);
        } else if (position == 2) {
          view_line_1.setVisibility(View.INVISIBLE);
          view_line_2.setVisibility(View.INVISIBLE);
          view_line_3.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }

  @Override
  protected void initData() {
    // The dialog opened here is closed in both the success and error callbacks of the load.
    showLoadingDialog();

    loadAllAttachMsg();
  }

  /**
   * Uses documentFragment, videoFragment and imageFragment, so it needs initView to have run
   * first.
   */
  private void loadAllAttachMsg() {
    EaseMsgHelper.getAttachFileMsg(new EMValueCallBack<List<EMMessage>>() {
      @Override
      public void onSuccess(List<EMMessage> value) {
        dismissLoadingDialog();
        stopRefresh();
        // A null result leaves the tabs as they were; the loading state was already cleared above.
        if (value != null) {
          List<EMMessage> fileMsg = new ArrayList<EMMessage>();
          List<EMMessage> picMsg = new ArrayList<EMMessage>();
          List<EMMessage> videoMsg = new ArrayList<EMMessage>();
          // Messages whose local type is not 9, 2, 4 or 14 are dropped. For example types 9, 2,
          // 14, 7 give one document, one picture, one video, and the 7 is ignored.
          for (EMMessage msg : value) {
            int type = EaseMsgHelper.convertMsgType2Local(msg);
            // local message types: 9 file, 2 picture, 4 and 14 video
            switch (type) {
              case 9:
                fileMsg.add(msg);
                break;
              case 2:
                picMsg.add(msg);
                break;
              case 4:
              case 14:
                videoMsg.add(msg);
                break;
            }
          }
          // Each tab's list is replaced as a whole; picks made before a refresh stay in
          // selectAttachements.
          documentFragment.setData(fileMsg);
          videoFragment.setData(videoMsg);
          imageFragment.setData(picMsg);
        }
      }

      @Override
      public void onError(int error, String errorMsg) {
        dismissLoadingDialog();
        stopRefresh();
      }
    });
  }

  @Override
  public void onClick(View v) {
    // Confirm sends the selection with type 4 and closes this screen; the receiver gets the same
    // list object.
    if (v.getId() == R.id.tv_sure) {
      Event.AttachFileEvent event = new Event.AttachFileEvent();
      event.data = selectAttachements;
      event.type = 4;
      EventBus.getDefault().post(event);
      finish();
    } else if (v.getId() == R.id.tv_scan) {
      // Preview does nothing when nothing is picked.
      if (selectAttachements.size() == 0) {
        return;
      }
      List<String> urls = new ArrayList<String>();
      // Only picture picks (local type 2) are previewed: each one's custom content is parsed into
      // ImageInfo, and its remoteUrl is made absolute by ResServer. For instance, one document
      // plus two pictures picked gives two URLs.
      for (EMMessage temp : selectAttachements) {
        int type = EaseMsgHelper.convertMsgType2Local(temp);
        if (type == 2) {
          EaseMsgHelper.ImageInfo imageInfo = GsonUtils.fromJson(EaseMsgHelper.getCustomContent(temp), EaseMsgHelper.ImageInfo.class);
          String url = ResServer.getAbsResUrl(imageInfo.remoteUrl, false);
          urls.add(url);
        }
      }
      // The viewer opens only when at least one picture URL was collected.
      if (urls.size() != 0) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCanComment", false);
        bundle.putSerializable("urls", (Serializable) urls);
        bundle.putBoolean("isOpenFromTuJi", false);
        bundle.putBoolean("requstData", false);
        IntentUtil.goToActivity(this, PhotoActivity222.class, bundle);
      }
    }
  }

  /**
   * Pager adapter over the fragments list; it keeps the list and the three fields pointing at the
   * fragments the FragmentManager really displays.
   */
  class TabPageIndicatorAdapter extends FragmentPagerAdapter {

    public TabPageIndicatorAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // FragmentPagerAdapter returns a fragment it already holds in the FragmentManager when one
      // exists (e.g. after recreation) instead of calling getItem. Storing it here keeps setData
      // from landing on a fragment that is not displayed.
      FileBaseFragment fragment = (FileBaseFragment) super.instantiateItem(container, position);
      fragments.set(position, fragment);
      if (position == 0) {
        documentFragment = fragment;
      } else if (position == 1) {
        videoFragment = fragment;
      } else {
        imageFragment = fragment;
      }
      return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // The modulo keeps the index inside the three titles.
      return TITLE[position % TITLE.length];
    }

    @Override
    public int getCount() {
      return TITLE.length;
    }
  }


  /**
   * Called by the tab fragments when a checkbox changes. Adding an entry that is already present,
   * or removing one that is absent, leaves the list unchanged. The button states are recomputed on
   * every call.
   */
  public void update(boolean isSelect, EMMessage attachment) {
    if (isSelect) {
      if (!selectAttachements.contains(attachment)) {
        selectAttachements.add(attachment);
      }
    } else {
      if (selectAttachements.contains(attachment)) {
        selectAttachements.remove(attachment);
      }
    }
    StringBuffer nextText = new StringBuffer();
    nextText.append("确定");
    // With two picks the label reads "确定(2)" and the button is enabled; with none it reads "确定"
    // and is greyed out and disabled.
    if (selectAttachements.size() > 0) {
      nextText.append("(");
      nextText.append(String.valueOf(selectAttachements.size()));
      nextText.append(")");
      tv_sure.setEnabled(true);
      tv_sure.setTextColor(0xff333333);
    } else {
      tv_sure.setEnabled(false);
      tv_sure.setTextColor(0xffcccccc);
    }
    tv_sure.setText(nextText.toString());
    // Preview is enabled only when at least one picked message is a picture (local type 2);
    // documents and videos alone leave it disabled.
    int picCount = 0;
    for (EMMessage temp : selectAttachements) {
      int type = EaseMsgHelper.convertMsgType2Local(temp);
      if (type == 2) {
        picCount += 1;
      }
    }
    if (picCount > 0) {
      tv_scan.setTextColor(0xff333333);
      tv_scan.setEnabled(true);
    } else {
      tv_scan.setTextColor(0xffcccccc);
      tv_scan.setEnabled(false);
    }
  }

  /**
   * Used by the list adapters to restore a recycled row's checkbox state.
   */
  public boolean isSelected(EMMessage chat) {
    return selectAttachements.contains(chat);
  }

  /**
   * These two are called from the fragments' scroll listeners, so pull-to-refresh is allowed only
   * while a list sits at its top.
   */
  public void setSwipeEnabledTrue() {
    mPtrFrameLayout.setEnabled(true);
  }

  public void setSwipeEnabledFalse() {
    mPtrFrameLayout.setEnabled(false);
  }

  /**
   * Also called after the first load from initData, when no pull is in progress.
   */
  public void stopRefresh() {
    if (mPtrFrameLayout != null) {
      mPtrFrameLayout.refreshComplete();
    }
  }

  /**
   * Read by the fragments together with getLimit to refuse picks beyond the limit.
   */
  public int getSelectAttachSize(){
    return selectAttachements.size();
  }
}
