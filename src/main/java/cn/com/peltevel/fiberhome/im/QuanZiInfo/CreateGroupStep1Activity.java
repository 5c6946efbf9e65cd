/*
 * Runs the first screen of circle creation: the user enters a name and can pick an avatar, and the
 * screen hands these to the second step. The two static starters set the function type (plain
 * create or create from a single chat with another user) and the target group type. getIntentData
 * reads those extras during initView, using a plain create and QuanZiGroup.TYPE_WORK as defaults.
 * The next button packs name, type and avatar path into a GroupOption and forwards it, along with
 * the function type and the other user when there is one, to CreateGroupStep2Activity.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.YQEditTextView;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.im.bean.GroupOption;
import cn.com.peltevel.fiberhome.moudle.me.SelectImageActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ContactDataInfo;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CreateGroupStep1Activity extends BaseActivity {
    public static final int REQUEST_IMG_CODE = 1001;


    /**
     * Function-type codes go into the "funcType" extra here and in step two, and step two uses
     * them to choose how member selection starts.
     */
    public static final int FUNCTION_TYPE_CREATE_QUAN = 0;

    public static final int FUNCTION_TYPE_INVITE_MEMBER = 1;

    public static final int FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE = 2;

    private ImageView iv_avatar;
    private Button btn_next;
    private YQEditTextView et_name;
    /**
     * Set as the avatar on the option but then replaced by logoPath on the next line, so the
     * picked image path is what reaches step two.
     */
    private String imgSrc = "";

    private int mFuncType;
    private int mTargetGroupType;
    private ContactDataInfo mOtherUser;
    /**
     * Path returned by the image picker; it stays null until a picture has been chosen.
     */
    private String logoPath;

    public static void startActivityFromSingleGroup(Context context, String currentGroupId, int targetGroupType,
                                                    ContactDataInfo userUserInfo) {
        Intent intent = new Intent(context, CreateGroupStep1Activity.class);
        intent.putExtra("funcType", FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE);
        intent.putExtra("targetGroupType", targetGroupType);
        intent.putExtra("otherUser", userUserInfo);
        context.startActivity(intent);
    }

    public static void startActivityToCreateGroup(Context context, int targetGroupType) {
        Intent intent = new Intent(context, CreateGroupStep1Activity.class);
        intent.putExtra("funcType", FUNCTION_TYPE_CREATE_QUAN);
        intent.putExtra("targetGroupType", targetGroupType);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_create_group_step1;
    }

    @Override
    protected void initView() {

        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        btn_next = (Button) findViewById(R.id.btn_next);
        et_name = (YQEditTextView) findViewById(R.id.edit_group_name);
        // Runs after the views are bound, so the function type and other user are known before
        // initData installs the listeners.
        getIntentData();
    }


    protected void getIntentData() {
        Intent intent = getIntent();
        mFuncType = intent.getIntExtra("funcType", 0);
        mTargetGroupType = intent.getIntExtra("targetGroupType", QuanZiGroup.TYPE_WORK);
        if (mFuncType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE) {
            // The other user is read only in the from-single-chat mode, so it stays null for a
            // plain create.
            mOtherUser = (ContactDataInfo) intent.getSerializableExtra("otherUser");
        }
    }

    @Override
    protected void initData() {
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString().trim();
                // The button is enabled only when the trimmed name has at least 2 characters: "a"
                // keeps it disabled and "ab" enables it.
                if (name.length() > 1) {
                    btn_next.setEnabled(true);
                } else {
                    btn_next.setEnabled(false);
                }

            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showShort("请填写圈子名称");
                } else if (name.length() <= 10 && name.length() >= 2) {
                    GroupOption option = new GroupOption();
                    option.setName(name);
                    option.setAvatar(imgSrc);
                    option.setType(mTargetGroupType);
                    option.setAvatar(logoPath);

                    Intent intent = new Intent(context, CreateGroupStep2Activity.class);
                    intent.putExtra("option", option);
                    intent.putExtra("funcType", mFuncType);
                    if (mFuncType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE) {
                        // The other user is passed on only in from-single-chat mode, matching the
                        // extra step two reads in that mode.
                        intent.putExtra("otherUser", mOtherUser);
                    }
                    startActivity(intent);
                } else {
                    ToastUtil.showShort("圈名称长度为2-15个字");
                }

            }
        });

        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image picker with request code REQUEST_IMG_CODE; its result returns in
                // onActivityResult as "picPath".
                SelectImageActivity.startActivityForResult(CreateGroupStep1Activity.this, 6, REQUEST_IMG_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result is treated as an avatar pick because the request code is not
        // checked. The image loads without memory or disk caching, so a new file at the same path
        // still shows fresh.
        if (resultCode == RESULT_OK) {
            logoPath = data.getStringExtra("picPath");
            Glide.with(this).load(logoPath)
                    .centerCrop()
                    .placeholder(R.drawable.icon_setavatar)
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new BitmapTransformation[]{new GlideRoundTransform(context, 6)}).crossFade()
                    .into(iv_avatar);
        }

    }
}
