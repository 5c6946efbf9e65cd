/*
 * Lets a party member pick an attachment type and up to nine photos, then submit them as an
 * application. initData loads the attachment types, and the type dialog (MyAdpater) records the
 * choice in taskPosition. Photos come back from the chooser into myImagePathList and the MyAdapter
 * grid, where a trailing null entry is the add tile. check() enables the submit button only when a
 * type is chosen and at least one real photo is present. Submitting uploads each photo through
 * mFileUpload, collects the remote paths in pathList, and posts ADD_PARTY_APPLY once every photo
 * has succeeded.
 */
package cn.com.peltevel.fiberhome.moudle.party.joinparty;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.activity.PhotoMultiSelectActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.ADD_PARTY_APPLY;
import cn.com.peltevel.fiberhome.http.request.QRY_APPLY_ATTACH_TYPE;
import cn.com.peltevel.fiberhome.http.response.AttachTypeResponse;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.PartyMemUserInfoResponse;
import cn.com.peltevel.fiberhome.moudle.knowledge.FileUploadBean;
import cn.com.peltevel.fiberhome.moudle.knowledge.FileUploadUtils;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.party.MyPartyInfoActivity;
import cn.com.peltevel.fiberhome.moudle.party.partystat.MyPartyActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.FileUpload;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.common.DensityUtil;

public class SubmitMaterialActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_type_bitian, tv_num, tv_name, tv_org, tv_time;
    private TextView tv_type_hint;
    private ImageView iv_type_icon;
    private GridView gridView;
    /**
     * One field is shared by the submit-confirm, cancel-confirm and type-select dialogs, so each
     * listener dismisses whichever dialog was assigned last.
     */
    private Dialog dialog;
    /**
     * Stays null until getTypeList succeeds; index 0 is then the local placeholder entry, so
     * server types sit at indices 1..n.
     */
    private List<AttachTypeResponse.TypeInfo> typelist;
    /**
     * Index into typelist of the chosen type, or -1 for none; it is set only by the checkbox
     * listener in MyAdpater.
     */
    private int taskPosition = -1;
    private View view_select_type, view_type, network_error_layout;
    /**
     * Selected photos in selection order, followed by one null add tile while there are fewer than
     * nine; it is kept index-aligned with myAdapter's list.
     */
    public ArrayList<LocalMedia> myImagePathList = new ArrayList<>();
    private MyAdapter myAdapter;
    private final static int REQUEST_CODE_SELECT_PHOTOS = 14;
    private PartyMemUserInfoResponse.MemberUserInfo memberUserInfo;
    /**
     * Created in initFileUpload; its callbacks fill pathList and trigger the final submit.
     */
    FileUploadUtils<FileUploadBean.PictureFileUploadBean> mFileUpload;
    /**
     * Remote paths of photos uploaded so far; it is cleared when a new upload starts or a new
     * selection arrives.
     */
    private List<String> pathList = new ArrayList<>();
    /**
     * Chooses the screen opened after a successful submit; the one-argument launcher leaves it
     * false.
     */
    private boolean isNew;

    public static void startActivity(Context context, PartyMemUserInfoResponse.MemberUserInfo memberUserInfo) {
        Intent intent = new Intent(context, SubmitMaterialActivity.class);
        intent.putExtra("memberUserInfo", memberUserInfo);
        context.startActivity(intent);
    }

    /**
     * Also puts the isNew extra as true, which initView reads so that a successful submit opens
     * MyPartyActivity.
     */
    public static void startActivity(Context context, PartyMemUserInfoResponse.MemberUserInfo memberUserInfo, boolean isNew) {
        Intent intent = new Intent(context, SubmitMaterialActivity.class);
        intent.putExtra("memberUserInfo", memberUserInfo);
        intent.putExtra("isNew", true);
        context.startActivity(intent);
    }


    @Override
    protected int setContentViewResId() {
        return R.layout.layout_submitmaterial;
    }

    /**
     * Reads the launch extras that initData and preSubmitData later depend on, then wires the
     * title bar and the views.
     */
    @Override
    protected void initView() {
        memberUserInfo = (PartyMemUserInfoResponse.MemberUserInfo) getIntent().getSerializableExtra("memberUserInfo");
        isNew = getIntent().getBooleanExtra("isNew", false);
        titleView.addLeftTextMenu(this, R.string.cancel, 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right-hand title button asks for confirmation; only the confirm button calls
        // submitData, which starts uploading or posting.
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = DialogUtil.NewDialogBuidler.init().create((SubmitMaterialActivity) context, false)
                        .setConfirmTeet("确定").setCancelText("取消")
                        .setContent("本材料提交后，将不可撤回与删除。确定提交？")
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitData();
                        dialog.dismiss();
                    }
                }).show();
            }
        }, "提交");
        // The submit button starts dimmed and disabled, and check() is the only place that
        // re-enables it.
        titleView.getTextRight().setAlpha(0.5f);
        titleView.getTextRight().setEnabled(false);

        tv_type_bitian = (TextView) getViewById(R.id.tv_type_bitian);
        iv_type_icon = (ImageView) getViewById(R.id.iv_type_icon);
        tv_num = (TextView) getViewById(R.id.tv_num);
        gridView = (GridView) getViewById(R.id.gridview);
        gridView.setAdapter(myAdapter = new MyAdapter(this));
        tv_name = (TextView) getViewById(R.id.tv_name);
        tv_org = (TextView) getViewById(R.id.tv_org);
        tv_time = (TextView) getViewById(R.id.tv_time);
        tv_type_hint = (TextView) getViewById(R.id.tv_type_hint);
        view_select_type = getViewById(R.id.view_select_type);
        view_type = getViewById(R.id.view_type);
        network_error_layout = getViewById(R.id.network_error_layout);
        view_select_type.setOnClickListener(this);
        network_error_layout.setOnClickListener(this);
    }

    /**
     * The uploader is built here, before the user can reach submit, and the type list request
     * starts at once.
     */
    @Override
    protected void initData() {
        tv_name.setText(MyApplication.getApplication().getUserInfo().name);
        tv_org.setText(memberUserInfo.fullname);
        tv_time.setText(DateUtil.formatCurrentTime());
        initFileUpload();
        getTypeList();
    }

    /**
     * Counts real photos by leaving out the null add tile. With [a, b, null] the size is 2, so a
     * confirm dialog appears; the activity closes at once only when no type and no photo are
     * chosen.
     */
    @Override
    public void onBackPressed() {
        int size;
        // At most one null is present, because onActivityResult and the delete handler add a tile
        // only when none exists.
        if (myAdapter.getList().contains(null)) {
            size = myAdapter.getList().size() - 1;
        } else {
            size = myAdapter.getList().size();
        }
        if (taskPosition == -1 && size == 0) {
            finish();
        } else {
            dialog = DialogUtil.NewDialogBuidler.init().create((SubmitMaterialActivity) context, false)
                    .setConfirmTeet("确定").setCancelText("取消")
                    .setContent("确定取消本次提交?")
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_select_type:
                selectTypeDialog();
                break;
            // The error layout works as a retry button after a failed or empty type load.
            case R.id.network_error_layout:
                getTypeList();
                break;
        }
    }

    /**
     * Builds the application with the current time, the member's partyid and state 3. Each
     * uploaded path becomes one Attach with the chosen type and a name made of the type name
     * followed by today's date in yyyy-MM-dd form; three paths give three Attach entries with the
     * same name.
     */
    private void preSubmitData() {
        showLoadingDialog();
        ADD_PARTY_APPLY request = new ADD_PARTY_APPLY();
        request.applyDate = DateUtil.getCurrentTime();
        request.partyId = memberUserInfo.partyid;
        request.state = 3;
        // typelist.get(taskPosition) needs taskPosition to be at least 0 here; check() enables
        // submit only after a type is chosen.
        if (pathList != null && pathList.size() > 0) {
            List<ADD_PARTY_APPLY.Attach> list = new ArrayList<>();
            for (String s : pathList) {
                list.add(new ADD_PARTY_APPLY.Attach(typelist.get(taskPosition).type, s, typelist.get(taskPosition).name + DateUtil.formatCurrentTime("yyyy-MM-dd")));
            }
            request.attachList = list;
        }
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_party, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.showShort("提交成功");
                // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance of the
                // target in the task, so returning to the party screen drops this form from the
                // back stack.
                Intent intent = new Intent(SubmitMaterialActivity.this, isNew?MyPartyActivity.class:MyPartyInfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                // Hides the loading dialog that was shown at the start of this method.
                dismissLoadingDialog();
            }

            @Override
            public BaseResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
            }
        });
    }

    /**
     * Photos go through the uploader first, whose last success callback calls preSubmitData; with
     * no photos the application is posted at once.
     */
    private void submitData() {
        if (myImagePathList != null && myImagePathList.size() > 0) {
            uploadPicture(myImagePathList);
        } else {
            preSubmitData();
        }
    }

    /**
     * A non-empty list hides the error layout and stores the types; an empty list or an error
     * shows the layout, and tapping it calls this method again.
     */
    private void getTypeList() {
        QRY_APPLY_ATTACH_TYPE request = new QRY_APPLY_ATTACH_TYPE();
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_party, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<AttachTypeResponse>() {
            @Override
            public void onSuccess(AttachTypeResponse response) {
                if (response.resultMap.list != null && response.resultMap.list.size() > 0) {
                    network_error_layout.setVisibility(View.GONE);
                    typelist = response.resultMap.list;
                    // The placeholder shifts every server type up by one, so row 0 in the dialog
                    // never maps to a real type.
                    typelist.add(0, new AttachTypeResponse.TypeInfo(-1, "请选择"));
                } else {
                    network_error_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                network_error_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public AttachTypeResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, AttachTypeResponse.class);
            }
        });
    }

    /**
     * Builds the type list dialog over typelist. Dismissing it, either by a check or by tapping
     * outside, refreshes the header from taskPosition and re-runs check().
     */
    private void selectTypeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_newtask, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(new MyAdpater(this, typelist));
        dialog = new Dialog(this, R.style.MenuDialogStyle2);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // When a type is chosen, its name replaces the prompt and the required marker and
                // icon are hidden; otherwise the prompt is restored.
                if (taskPosition != -1) {
                    iv_type_icon.setVisibility(View.GONE);
                    tv_type_bitian.setVisibility(View.INVISIBLE);
                    tv_type_hint.setText(typelist.get(taskPosition).name);
                } else {
                    iv_type_icon.setVisibility(View.VISIBLE);
                    tv_type_bitian.setVisibility(View.VISIBLE);
                    tv_type_hint.setText("请选择");
                }
                check();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is the screen width minus 78 dip, leaving margins on both sides.
        lp.width = BaseUtils.getScreenWidth(this) - BaseUtils.dip(78);
        // Rows are sized at 47 dp plus 1, up to eleven entries, and the height is capped at 519 dp
        // beyond that. Five entries (the placeholder plus four types) give 5*47+1 = 236 dp.
        if (typelist.size() <= 11) {
            lp.height = DensityUtil.dip2px(this, typelist.size() * 47 + 1);
        } else {
            lp.height = DensityUtil.dip2px(this, 519);
        }
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Shows the real photo count, leaving out the add tile, or blank for zero. With [a, null] and
     * a type chosen, tv_num shows "1" and submit is enabled.
     */
    private void check() {
        int size;
        if (myAdapter.getList().contains(null)) {
            size = myAdapter.getList().size() - 1;
        } else {
            size = myAdapter.getList().size();
        }
        if (size > 0) {
            tv_num.setText("" + size);
        } else {
            tv_num.setText("");
        }
        if (taskPosition == -1) {
            titleView.getTextRight().setAlpha(0.5f);
            titleView.getTextRight().setEnabled(false);
        } else if (myAdapter.getList() == null || myAdapter.getList().size() == 0 || (myAdapter.getList().size() == 1 && myAdapter.getList().contains(null))) {
            tv_num.setText("");
            titleView.getTextRight().setAlpha(0.5f);
            titleView.getTextRight().setEnabled(false);
        } else {
            titleView.getTextRight().setAlpha(1.0f);
            titleView.getTextRight().setEnabled(true);
        }
    }

    /**
     * Opens the same chooser as the grid's add tile, passing the current list with its tile so
     * that existing picks are preselected.
     */
    public void selectImg(View v) {
        // The limit is a static field on PhotoMultiSelectActivity, so it is reset to 9 before each
        // launch.
        PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT = 9;
        Intent i = new Intent(this, PhotoAndVideoChooseActivity.class);
        i.putExtra("fromFeedback", true);
        i.putExtra("myImagePathList", myImagePathList);
        startActivityForResult(i, REQUEST_CODE_SELECT_PHOTOS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null or empty result leaves the previous selection untouched.
        if (requestCode == REQUEST_CODE_SELECT_PHOTOS && resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<LocalMedia> photoList = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");
                if (photoList != null && photoList.size() != 0) {
                    // The returned list replaces the old selection. Three photos become [p1, p2,
                    // p3, null]; nine photos get no tile because the limit is reached.
                    myImagePathList.clear();
                    myImagePathList.addAll(photoList);
                    if (myImagePathList.size() < 9) {
                        myImagePathList.add(null);
                    }
                    myAdapter.clearAll();
                    myAdapter.addAll(myImagePathList);
                    check();
                    // Earlier upload results no longer match the new photos, so collected paths
                    // are dropped.
                    pathList.clear();
                }
            }
        }
    }

    /**
     * The remote name is placed under party/temp/ and built from FileUpload.get20SeqNum() plus the
     * local file's suffix.
     */
    public static String getQuestionPicOssPath(String suffix) {
        return "party/temp/" + FileUpload.get20SeqNum() + suffix;
    }

    /**
     * Queues one upload per real photo on mFileUpload; results arrive through the callbacks set in
     * initFileUpload.
     */
    private void uploadPicture(ArrayList<LocalMedia> myImagePathList) {
        // Clearing first keeps paths from an earlier failed attempt from counting toward this one.
        pathList.clear();
        // Entries are queued in list order. A null entry is the trailing add tile, and reaching it
        // ends the queueing.
        for (LocalMedia localMedia : myImagePathList) {
            if (localMedia == null) {
                break;
            }
            String suffix = FileUploadUtils.getFileSuffix(localMedia.path);

            String ossPath = getQuestionPicOssPath(suffix);
            FileUploadBean.PictureFileUploadBean fileBean = new FileUploadBean.PictureFileUploadBean(localMedia.path, ossPath, false);
            mFileUpload.addToList(fileBean);
        }
        // The loading dialog stays up until the last upload succeeds or any upload fails.
        showLoadingDialog();
    }

    /**
     * Each success appends its remote path and compares the count of paths with the count of real
     * photos in the adapter. With three photos, the third success brings pathList to 3 and
     * triggers preSubmitData.
     */
    private void initFileUpload() {
        mFileUpload = new FileUploadUtils<>(new FileUploadUtils.UploadCallBack() {
            @Override
            public void onSuccess(FileUploadBean succEntity) {
                FileUploadBean.PictureFileUploadBean bean = (FileUploadBean.PictureFileUploadBean) succEntity;
                pathList.add(bean.mOssPath);
                int i;
                // The null add tile is not a photo, so it is left out of the target count.
                if (myAdapter.getList().contains(null)) {
                    i = myAdapter.getList().size() - 1;
                } else {
                    i = myAdapter.getList().size();
                }
                // all pictures uploaded: submit the application
                if (pathList.size() == i) {
                    dismissLoadingDialog();
                    preSubmitData();
                }
            }

            // Failure hides the loading dialog and shows a toast; paths gathered so far are kept
            // until the next submit clears them.
            @Override
            public void onError(FileUploadBean errEntity) {
                dismissLoadingDialog();
                ToastUtil.showShort(context, "上传图片失败，请重试");
            }
        });
    }


    /**
     * Grid of the selected photos; a null item is drawn as the add tile instead of a photo.
     */
    class MyAdapter extends MyBaseAdapter<LocalMedia> {
        public MyAdapter(Context context) {
            super(context);
        }

        public MyAdapter(Context context, List<LocalMedia> list) {
            super(context, list);
        }

        /**
         * Reuses each row's views through a ViewHolder stored in the view tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.layout_submitmaterial_item, null);
                holder.image_item = (ImageView) convertView.findViewById(R.id.image_item);
                holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LocalMedia localMedia = getItem(position);
            // A real photo shows its delete icon and loads with rounded corners. Its click
            // listener is cleared because a recycled view may still carry the add tile's listener.
            if (localMedia != null) {
                holder.iv_del.setVisibility(View.VISIBLE);
                Glide.with(context).load(localMedia.path)
                        .placeholder(R.drawable.default_zixun).
                        diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().
                        transform(new CenterCrop(context), new GlideRoundTransform(context, 2)).into(holder.image_item);
                holder.image_item.setOnClickListener(null);
            } else {
                holder.iv_del.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.icon_party_add).centerCrop().transform(new GlideRoundTransform(context, 2)).
                        placeholder(R.drawable.icon_party_add).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image_item);
                holder.image_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same chooser launch as selectImg, including the reset of the static
                        // selection limit.
                        PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT = 9;
                        Intent i = new Intent(SubmitMaterialActivity.this, PhotoAndVideoChooseActivity.class);
                        i.putExtra("fromFeedback", true);
                        i.putExtra("myImagePathList", myImagePathList);
                        startActivityForResult(i, REQUEST_CODE_SELECT_PHOTOS);
                    }
                });
            }
            // Removes the same index from myImagePathList and the adapter, which relies on the two
            // lists staying aligned. Deleting from nine photos with no tile leaves eight, so a
            // null tile is added back to both lists.
            holder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myImagePathList.remove(position);
                    myAdapter.remove(position);
                    if (!myImagePathList.contains(null)) {
                        myImagePathList.add(null);
                        myAdapter.add(null);
                    }
                    check();
                }
            });
            return convertView;
        }

        class ViewHolder {
            private ImageView image_item;
            private ImageView iv_del;
        }

    }

    /**
     * Type list shown in the selection dialog; it holds typelist itself rather than a copy made
     * here.
     */
    class MyAdpater extends MyBaseAdapter<AttachTypeResponse.TypeInfo> {
        public MyAdpater(Context context, List<AttachTypeResponse.TypeInfo> list) {
            super(context);
            this.list = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_newtask_item, null);
                convertView.setTag(holder);

                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.itemView = (RelativeLayout) convertView.findViewById(R.id.view_item);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            } else {
                holder = (Holder) convertView.getTag();
            }
            AttachTypeResponse.TypeInfo temp = getItem(position);
            final Holder itemHolder = holder;
            // Row 0 is the placeholder and only closes the dialog; other rows toggle their
            // checkbox, which fires the listener below.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {//请选择
                        dialog.dismiss();
                    } else {
                        itemHolder.checkbox.setChecked(!itemHolder.checkbox.isChecked());
                    }
                }
            });
            // The old listener is detached before setChecked, so that restoring a recycled row's
            // state does not change taskPosition or dismiss the dialog.
            holder.checkbox.setOnCheckedChangeListener(null);
            // Only the row at taskPosition is drawn checked, so at most one type appears selected.
            if (position == taskPosition) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }
            if (position == 0) {//请选择不显示
                holder.checkbox.setVisibility(View.GONE);
            } else {
                holder.checkbox.setVisibility(View.VISIBLE);
            }
            // Checking a row stores its position and closes the dialog, whose dismiss listener
            // updates the header; unchecking clears the choice back to -1.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        taskPosition = position;
                        dialog.dismiss();
                    } else {
                        taskPosition = -1;
                    }
                }
            });
            holder.tv_name.setText(temp.name);
            return convertView;
        }

        private class Holder {
            public TextView tv_name;
            public RelativeLayout itemView;
            public CheckBox checkbox;
        }
    }
}
