/*
 * Shows the cover page of one magazine issue, whose id arrives as the "id" intent extra. initData
 * posts that id as JSON, and the reply is applied on the UI thread to the cover, counts, article
 * titles and organizer details. The reply also stores resultMap, columnid and isHavePast, which
 * the read, past-issues and share click handlers then use. Share clicks that come before a
 * successful load do not share. onActivityResult reports share outcomes in a dialog that closes
 * itself after two seconds, and onDestroy stops ShareSDK and clears that pending close.
 */
package cn.com.peltevel.fiberhome.moudle.magazine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_MAGAZINE_DETAIL;
import cn.com.peltevel.fiberhome.http.response.GetMagazineDetail;
import cn.com.peltevel.fiberhome.http.response.GetMagazineDetail.ResultMap;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.mainpage.MoreMenuUI;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils.RequestCallback;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;

/**
 * 期刊封面页
 * 
 * @Package cn.com.peltevel.fiberhome.moudle.magazine
 */
public class NewMagazineDetailActivity extends BaseActivity
{
	/**
	 * Created lazily by showShareDialog and reused after that, so it stays null until that method
	 * first runs; the title-bar handler checks for null before dismissing it.
	 */
	private MoreMenuUI moreOperUI;

	/**
	 * Copied from each successful reply and passed on to CatalogActivity when the read button is
	 * tapped.
	 */
	private boolean isHavePast;
	// 分享类型
	private static final int REQUEST_CODE_QUANZI_SHARE = 1;
	/**
	 * Read from the intent in initView; it is sent as magazineId in the request and used as the
	 * share targetId.
	 */
	private String id;
	private Button btn_read;
	private TextView tv_read, tv_zan, tv_comment;// 阅读数，点赞数，评论数
	/**
	 * Null until a reply with code 0 arrives; both share handlers test it first so they never read
	 * magazine fields from an empty state.
	 */
	private ResultMap resultMap;
	private TextView btn_past;
	/**
	 * Set from the reply's magazine; the past and read buttons pass whatever value it holds when
	 * tapped, which is null before the first load.
	 */
	private String columnid;
	private ImageView iv_icon;
	private TextView tv_name, tv_num, tv_dept, tv_desc;
	private LinearLayout view_book_item;
	private View view_book, view_intro, view_info;
	private View netView;
	private TextView tv_email, tv_website, tv_address, tv_phone, tv_zhuban;// 办刊信息
	/**
	 * Handles taps inside the share menu: it builds one ShareModel from the loaded issue, then
	 * sends it by the tapped view's id, and it dismisses the menu on every path.
	 */
	private OnClickListener onShareClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if (!NetUtils.hasNetwork(context))
			{
				ToastUtil.showShort(context, R.string.net_error);
				moreOperUI.dismiss();
			}
			else
			{
				if (resultMap == null)
				{
					moreOperUI.dismiss();
					return;
				}
				ShareModel shareModel = new ShareModel();
				ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
				quanziModel.targetType = 1;// 类型为消息
				quanziModel.targetSubType = 7;// 消息中期刊对应的类型
				quanziModel.columnid = columnid;// 栏目id
				quanziModel.targetId = id;// 期刊id
				// Worked example: name "ABC" and periods 5 give the title 《ABC》第5期.
				quanziModel.title = "《" + resultMap.magazine.name + "》第" + resultMap.magazine.periods + "期";// 标题
				quanziModel.digest = resultMap.magazine.digest;// 摘要
				shareModel.setTitle(resultMap.magazine.name);// 标题
				shareModel.setText(resultMap.magazine.digest);// 摘要
				// 封面图片
				if (!MyTextUtils.isEmpty(resultMap.magazine.coverimage) && !"null".equals(resultMap.magazine.coverimage))
				{
					String share_img = ResServer.getAbsResUrl(resultMap.magazine.coverimage);
					// The second argument to getAbsResUrl is true only when the session has no
					// company info; the already-absolute URL is passed through the resolver a
					// second time.
					boolean isCompany = UserSession.session().hasCompanyInfo() ? true : false;
					quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !isCompany);
					shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, !isCompany));
				}
				shareModel.quanziModel = quanziModel;
				// A view id outside these four cases shares nothing, but the menu is still
				// dismissed below.
				switch (v.getId())
				{
					case R.id.lay_share_quanzi:// 圈子
						RedirectHelper.intoRedirectForResult(NewMagazineDetailActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
						break;
					case R.id.lay_share_wenxin_pyq:// 微信朋友圈
						ShareUtil.WechatMoments(shareModel, NewMagazineDetailActivity.this);
						break;
					case R.id.lay_share_weixin:// 微信好友
						ShareUtil.weixin(shareModel, NewMagazineDetailActivity.this);
						break;
					case R.id.lay_share_qq:// qq
						ShareUtil.qq(shareModel, NewMagazineDetailActivity.this);
						break;
				}
				moreOperUI.dismiss();
			}
		}
	};

	/**
	 * The extra key "id" must match the key read back in initView.
	 */
	public static void startActivity(Context context, String id)
	{
		Intent intent = new Intent(context, NewMagazineDetailActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	@Override
	protected int setContentViewResId()
	{
		return R.layout.activity_magazine_detail_new;
	}

	@Override
	protected void initView()
	{
		addLeftReturnMenu();
		netView = findViewById(R.id.network_error_layout);
		id = getIntent().getStringExtra("id");
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_website = (TextView) findViewById(R.id.tv_website);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_zhuban = (TextView) findViewById(R.id.tv_zhuban);
		btn_past = (TextView) findViewById(R.id.btn_past);//往期板块信息
		btn_past.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				PastActivity.startActivity(NewMagazineDetailActivity.this, columnid);
			}

		});

		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_read = (TextView) findViewById(R.id.tv_read);
		tv_zan = (TextView) findViewById(R.id.tv_zan);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		btn_read = (Button) findViewById(R.id.btn_read);
		btn_read.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CatalogActivity.startActivity(NewMagazineDetailActivity.this, id, columnid,isHavePast);
			}
		});

		// 分享配置
		ShareSDK.initSDK(this);
		// The title-bar icon builds the same share model as the menu, but it goes straight to the
		// in-app share redirect. Before data has loaded it only dismisses the menu if one exists.
		titleView.setRightDrawableMenu(this, R.drawable.ic_share__black, 20, 20, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (resultMap == null)
				{
					// 分享菜单可能尚未创建
					if (moreOperUI != null)
					{
						moreOperUI.dismiss();
					}
				}
				else
				{
					ShareModel shareModel = new ShareModel();
					ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
					quanziModel.targetType = 1;// 类型为消息
					quanziModel.targetSubType = 7;// 消息中期刊对应的类型
					quanziModel.columnid = columnid;// 栏目id
					quanziModel.targetId = id;// 期刊id
					quanziModel.title = "《" + resultMap.magazine.name + "》第" + resultMap.magazine.periods + "期";// 标题
					quanziModel.digest = resultMap.magazine.digest;// 摘要
					shareModel.setTitle(resultMap.magazine.name);// 标题
					shareModel.setText(resultMap.magazine.digest);// 摘要
					// 封面图片
					if (!MyTextUtils.isEmpty(resultMap.magazine.coverimage) && !"null".equals(resultMap.magazine.coverimage))
					{
						String share_img = ResServer.getAbsResUrl(resultMap.magazine.coverimage);
						boolean isCompany = UserSession.session().hasCompanyInfo() ? true : false;
						quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !isCompany);
						shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, !isCompany));
					}
					shareModel.quanziModel = quanziModel;
					RedirectHelper.intoRedirectForResult(NewMagazineDetailActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);

				}

			}
		});

		view_book = findViewById(R.id.view_book);
		view_intro = findViewById(R.id.view_intro);
		view_info = findViewById(R.id.view_info);

		view_book_item = (LinearLayout) findViewById(R.id.view_book_item);
	}

	/**
	 * The menu flags are applied again on each call, so a reused menu is always in share-only
	 * mode.
	 */
	private void showShareDialog()
	{
		if (moreOperUI == null)
		{
			moreOperUI = new MoreMenuUI(this, false, onShareClickListener);
		}
		moreOperUI.setInnerShare(true);
		moreOperUI.setHideFavorite(true);
		moreOperUI.setShowShare(true);
		moreOperUI.show();
	}

	private Dialog dialog;
	/**
	 * Created when the activity is constructed, and used only to close the result dialog after a
	 * delay.
	 */
	private Handler handler = new Handler();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to RedirectHelper first; the dialog below appears only for RESULT_OK
		// with request code 1.
		RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_QUANZI_SHARE)
		{
			Bundle extras = data.getExtras();
			int result = extras.getInt("result");
			// A result of 1 shows success and calls ShareUtil.request, and 2 shows failure; any
			// other value shows nothing new, but the delayed close still runs.
			switch (result)
			{
				case 1:// 分享成功
					dialog = DialogUtil.getCustomeDialog2(this, "分享成功", R.drawable.ic_good);
					ShareUtil.request(this);
					dialog.show();
					break;
				case 2:
					dialog = DialogUtil.getCustomeDialog2(this, "分享失败", R.drawable.ic_false);
					dialog.show();
					break;
			}
			// After 2000 ms, whatever dialog the field then holds is closed if it is still
			// showing.
			handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}

				}
			}, 2000);
		}

	}

	@Override
	protected void initData()
	{
		getData();
	}

	/**
	 * Called by initData and again from the error layout's retry tap. It shows the loading dialog
	 * and posts {magazineId: id} to the magazine endpoint.
	 */
	public void getData()
	{
		showLoadingDialog();
		GET_MAGAZINE_DETAIL request = new GET_MAGAZINE_DETAIL();
		request.magazineId = id;
		String requestString = gson.toJson(request);
		MyHttpUtils.post(context, Servers.server_network_magazine, requestString, new RequestCallback()
		{

			@Override
			public void success(final String result)
			{
				// runOnUiThread makes the view updates run on the main thread, whichever thread
				// delivers the callback.
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						dismissLoadingDialog();
						// A null result is treated as a network failure: the error layout is shown
						// and made tappable to repeat getData.
						if (result == null)
						{
							netView.setVisibility(View.VISIBLE);
							netView.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									getData();
								}

							});
						}
						else
						{
							if (netView.getVisibility() == View.VISIBLE)
							{
								netView.setVisibility(View.GONE);
							}
							LogUtil.i(context, result);
							GetMagazineDetail response = GsonUtils.fromJson(result, GetMagazineDetail.class);
							// A reply that cannot be parsed is dropped silently, and the views
							// keep their previous content.
							if (response == null)
							{
								return;
							}
							if (response.code == 0)
							{
								resultMap = response.resultMap;
								columnid = resultMap.magazine.columnid;
								if (!resultMap.isHavePast)
								{
									btn_past.setVisibility(View.GONE);
								}
								else
								{
									btn_past.setVisibility(View.VISIBLE);
								}
								isHavePast = resultMap.isHavePast;
								titleView.setTitle(resultMap.magazine.name + "第" + resultMap.magazine.periods + "期");
								// Glide shows the placeholder until the cover loads;
								// DiskCacheStrategy.SOURCE caches the original download.
								Glide.with(NewMagazineDetailActivity.this).load(ResServer.getAbsResUrl(resultMap.magazine.coverimage)).placeholder(R.drawable.default_zixun).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(iv_icon);
								tv_name.setText(resultMap.magazine.name + "第" + resultMap.magazine.periods + "期");
								// For example, a totalCount of 12 shows 共12期.
								tv_num.setText("共" + resultMap.totalCount + "期");
								tv_dept.setText(resultMap.magazine.department);
								// The three counters go through BaseUtils.getFormatNum before
								// display.
								tv_read.setText(BaseUtils.getFormatNum(resultMap.magazine.viewcount));
								tv_zan.setText(BaseUtils.getFormatNum(resultMap.magazine.votecount));
								tv_comment.setText(BaseUtils.getFormatNum(resultMap.magazine.commentcount));
								tv_desc.setText(resultMap.magazine.digest);
								// 目录
								if (resultMap.articleList != null && resultMap.articleList.size() > 0)
								{
									view_book.setVisibility(View.VISIBLE);
									for (HashMap<String, String> item : resultMap.articleList)
									{
										TextView textView = new TextView(NewMagazineDetailActivity.this);
										textView.setText(item.get("title"));
										textView.setTextColor(0xFF999999);
										textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
										textView.setPadding(0, BaseUtils.dip(10), 0, 0);
										view_book_item.addView(textView);
									}
								}
								else
								{
									view_book.setVisibility(View.GONE);
								}

								// 办刊信息
								if (resultMap.isShow && resultMap.organizer != null)
								{
									view_info.setVisibility(View.VISIBLE);
									if (!TextUtils.isEmpty(resultMap.organizer.companyemail))
									{
										// The labels pad with full-width spaces so that the two-
										// and four-character labels line up.
										tv_email.setText("电子邮箱　" + resultMap.organizer.companyemail);
									}
									else
									{
										tv_email.setVisibility(View.GONE);
									}

									if (!TextUtils.isEmpty(resultMap.organizer.companyinter))
									{
										tv_website.setText("网　　址　" + resultMap.organizer.companyinter);
									}
									else
									{
										tv_website.setVisibility(View.GONE);
									}
									if (!TextUtils.isEmpty(resultMap.organizer.companyaddr))
									{
										tv_address.setText("公司地址　" + resultMap.organizer.companyaddr);
									}
									else
									{
										tv_address.setVisibility(View.GONE);
									}
									if (!TextUtils.isEmpty(resultMap.organizer.companyphone))
									{
										tv_phone.setText("电　　话　" + resultMap.organizer.companyphone);
									}
									else
									{
										tv_phone.setVisibility(View.GONE);
									}
									if (!TextUtils.isEmpty(resultMap.organizer.companyname))
									{
										tv_zhuban.setText("主　　办　" + resultMap.organizer.companyname);
									}
									else
									{
										tv_zhuban.setVisibility(View.GONE);
									}
								}
								else
								{
									view_info.setVisibility(View.GONE);
								}

							}
							else
							{
								// Any non-zero code shows the server's message, and the page stays
								// unfilled.
								ToastUtil.showShort(NewMagazineDetailActivity.this, response.message);
							}

						}
					}
				});

			}

		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// This pairs with ShareSDK.initSDK in initView. Removing all handler callbacks keeps the
		// delayed dialog close from running after destruction.
		ShareSDK.stopSDK(this);
		handler.removeCallbacksAndMessages(null);
	}
}
