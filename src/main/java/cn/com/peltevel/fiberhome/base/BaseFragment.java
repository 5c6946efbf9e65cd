/*
 * Base for fragments that cache their inflated view: the first onCreateView inflates the subclass
 * layout, looks up shared views, fills context, activity, gson and the application reference, then
 * runs initView and initData. Later onCreateView calls return the cached rootView without
 * re-running those hooks, re-registering with EventBus when registerEvent is set, because
 * onDestroyView unregisters. isDestroy follows the view lifecycle, so isAlive reports whether a
 * view is currently live. The loading dialog is built once and reused.
 */
package cn.com.peltevel.fiberhome.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.network.YQNetContext;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.util.DialogUtil;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment implements YQNetContext {

    /**
     * Survives onDestroyView, which lets onCreateView skip inflation when the fragment comes back.
     */
    public View rootView; // 缓存Fragment view
    public TitleView titleView; // titleview变量
    public FrameLayout loadingView;
    public View emptyView;
    public ProgressBar mLoading;
    public MyApplication myApplication;// 引用application
    public Context context;
    public FragmentActivity activity;
    public Gson gson;
    /**
     * Must be set before the first onCreateView, where registration first happens.
     */
    private boolean registerEvent = false;
    /**
     * True from onDestroyView until the next onCreateView.
     */
    public boolean isDestroy;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroy = true;
        if (registerEvent)
            EventBus.getDefault().unregister(this);
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract int setContentViewResId();

    @Override
    public boolean isAlive() {
        return !isDestroy;
    }

    @Override
    public Context getYQContext() {
        // Application context captured on first inflation; null before that.
        return context;
    }

    public void fresh(){}

    public void setRegisterEvent(boolean registerEvent) {
        this.registerEvent = registerEvent;
    }

    // 懒加载的父容器
    private View initView(LayoutInflater inflater, ViewGroup container,
                          int layoutID) {
        // Only the first call inflates and fills the shared fields; afterwards the cached view is
        // returned.
        if (rootView == null) {
            rootView = inflater.inflate(layoutID, container, false);
            emptyView = rootView.findViewById(R.id.emptyview);
            titleView = (TitleView) rootView.findViewById(R.id.titleView);
            // Goes through getViewById, which relies on rootView having just been assigned.
            loadingView = getViewById(R.id.loadingView);
            // 获得全局的，防止使用getActivity()时为空
            context = getActivity().getApplicationContext();
            activity = getActivity();
            gson = new Gson();
            myApplication = (MyApplication) getActivity().getApplication();
            if (registerEvent)
                EventBus.getDefault().register(this);
        }
        // Detaches rootView from any parent it still has, since a view can belong to only one
        // parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 查找fragment下的view控件
     */
    public final View findViewById(int resId) {
        // Returns null for non-positive ids or before the view exists.
        return (resId > 0 && rootView != null) ? rootView.findViewById(resId)
                : null;
    }

    protected <T extends View> T getViewById(int id) {
        // Unlike findViewById, this assumes rootView is already set.
        return (T) rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            initView(inflater, container,
                    setContentViewResId());
            initView();
            initData();
        } else if (registerEvent) {
            // onDestroyView unregistered the fragment from the bus; the reused view registers it again.
            EventBus.getDefault().register(this);
        }
        // Cleared on every creation so isAlive is true again for a reused view.
        isDestroy = false;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private Dialog loadDialog;

    public void showLoadingDialog() {
        // The hint is fixed when the dialog is first built; later calls, including
        // showLoadingDialog(String) with another hint, show the existing dialog with its original
        // text.
        if (loadDialog == null) {
            loadDialog = DialogUtil.getCustomeDialog(getActivity(), R.style.loadingDialog, "加载中", false);
            loadDialog.setCancelable(true);
        }
        loadDialog.show();
    }

    public void showLoadingDialog(String hint) {
        if (loadDialog == null) {
            loadDialog = DialogUtil.getCustomeDialog(getActivity(), R.style.loadingDialog, hint, false);
            loadDialog.setCancelable(true);
        }
        loadDialog.show();
    }

    public void dismissLoadingDialog() {
        // Skipped when the fragment has no activity or its activity is finishing.
        if (loadDialog != null && loadDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            loadDialog.dismiss();
        }
    }

    public void dismissLoadingView() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE)
            loadingView.setVisibility(View.GONE);
    }

    public void showToast(String text) {
        // Unlike BaseActivity.showToast, there is no check for empty text.
        Toast.makeText(MyApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
    }
}
