/*
 * Base for the attachment pages hosted by SelectFileActivity: subclasses receive messages through
 * setData and a position through refresh, and the activity reference is set in onActivityCreated.
 */
package cn.com.peltevel.fiberhome.im.attachFile;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 公用抽象类，刷新fragment的显示内容
 */
public abstract class FileBaseFragment extends Fragment {

    protected List<EMMessage> fileMsg;
    /**
     * Stays -1 until refresh stores a position.
     */
    protected int position = -1;
    protected  List<EMMessage> picMsg;


    protected SelectFileActivity activity;
    protected  List<EMMessage> videoMsg;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity= (SelectFileActivity) getActivity();
    }

    protected abstract void refresh(int position);

    protected abstract void setData(List<EMMessage> msgs);

}
