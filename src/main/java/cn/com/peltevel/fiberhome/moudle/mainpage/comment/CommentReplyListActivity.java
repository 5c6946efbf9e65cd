/*
 * Shows one comment in full-screen detail with its replies below, and lets the user reply to it,
 * like it, copy it, report it or delete it. All input arrives as Intent extras that toActivity
 * writes and initData reads back under the same keys; initData then fills the header views, the
 * ReplyListView and the NewCommentToolBar from that one Comment. The toolbar hands sent replies
 * back through onReply and its own like button through the zan listener. Both like paths change
 * the same Comment object in place and post a CommentUpdateEvent on EventBus. Deleting goes from a
 * confirm dialog to a server post, and on success posts refresh events and closes the screen.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.request.Request060;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.tipoff.TipoffTypeActivity;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.ClipboardUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Registered as the toolbar's response listener in initView, so replies sent from the toolbar
 * arrive in onReply.
 */
public class CommentReplyListActivity extends BaseActivity implements NewCommentToolBar.CommentResponseListener {

	private ImageView iv_finish;
	private TextView tv_reply_count, commentContentIV;
	private ReplyListView replyListLayout;
	private NewCommentToolBar newCommentToolBar;
	/**
	 * Both come straight from the Intent extras and are forwarded to the reply list and toolbar;
	 * newsId is also sent in the refresh event after a delete.
	 */
	private String newsId, targetType;
	/**
	 * Positions default to -1 when the extra is absent; replyCount starts from its extra (default
	 * 0) and only grows, through onReply.
	 */
	private int mCommentPosition, newsPosition, replyCount;
	private TextView timeTV, comment_floor, deleteBTN;
	private ImageView commentIMG;
	private TextView zan_count;
	private AvatarTextImageView userHeaderIV;
	/**
	 * The single comment shown at the top; its isLike, likeNum and replyList fields are changed in
	 * place by the like and reply handlers.
	 */
	private Comment commentList;
	private CommentReplyName name_layout;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_comment_reply;
	}

	@Override
	protected void initView() {
		// Sizes the window to fill the screen in both width and height.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		tv_reply_count = (TextView) findViewById(R.id.tv_reply_count);
		replyListLayout = (ReplyListView) findViewById(R.id.reply_lay);
		newCommentToolBar = (NewCommentToolBar) findViewById(R.id.comment_toolbar);
		userHeaderIV = (AvatarTextImageView) findViewById(R.id.comment_item_iv);
		name_layout = (CommentReplyName) findViewById(R.id.name_layout);
		zan_count = (TextView) findViewById(R.id.zan_count);
		timeTV = (TextView) findViewById(R.id.comment_time);
		comment_floor = (TextView) findViewById(R.id.comment_floor);
		commentContentIV = (TextView) findViewById(R.id.comment_content);
		commentIMG = (ImageView) findViewById(R.id.comment_img);
		deleteBTN = (TextView) findViewById(R.id.comment_delete);

		// The reply list and the header share this one toolbar; setResponseListener(this) is what
		// routes sent replies back to onReply.
		replyListLayout.setLayComment(newCommentToolBar);
		newCommentToolBar.initLayoutWithoutZan();
		newCommentToolBar.setActivity(CommentReplyListActivity.this);
		newCommentToolBar.setResponseListener(this);
		newCommentToolBar.displayToolBar();
	}

	@Override
	protected void initData() {

		// initData relies on the views initView looked up, and on this extra being present,
		// because the lines below read commentList fields without a null check.
		commentList = (Comment) getIntent().getSerializableExtra("commentList");
		mCommentPosition = getIntent().getIntExtra("position", -1);
		newsPosition = getIntent().getIntExtra("newsPosition", -1);
		boolean isNick = getIntent().getBooleanExtra("isNick", false);
		newsId = getIntent().getStringExtra("newsId");
		targetType = getIntent().getStringExtra("targetType");
		replyCount = getIntent().getIntExtra("replyCount", 0);// 回复的数量

		replyListLayout.setReplyList(commentList, mCommentPosition);
		replyListLayout.setActivity(this);
		replyListLayout.setTargetId(newsId);
		newCommentToolBar.setNewsId(newsId, newsPosition);
		newCommentToolBar.setTargetType(targetType);
		newCommentToolBar.setNick(isNick);
		newCommentToolBar.setVote(commentList.isLike);
		newCommentToolBar.setTexthint("回复 " + commentList.name + ":");
		// Aims the toolbar at this comment's author by default; the row tap below targets the same
		// comment but passes -1 where this passes 0.
		newCommentToolBar.setReplyComment(commentList.userId + "", commentList.name, commentList.id + "", 0, mCommentPosition);

		// 显示图片
		if (commentList.imageUrl == null || (commentList.imageUrl != null && commentList.imageUrl.size() == 0)) {
			// Only the first URL is displayed; a null or empty list hides the image, and an empty
			// first URL shows the placeholder with no click handler.
			commentIMG.setVisibility(View.GONE);
		} else {
			String url = commentList.imageUrl.get(0);
			if (!TextUtils.isEmpty(url)) {
				Glide.with(this).load(ResServer.getAbsResUrl(url)) .placeholder(R.drawable.comment_bg_48)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(commentIMG);
				// The viewer gets the whole URL list and opens at index 0, so further images are
				// reachable there.
				commentIMG.setOnClickListener(new MyOnClickListener(0, (ArrayList<String>) commentList.imageUrl));
			} else {
				commentIMG.setImageResource(R.drawable.comment_bg_48);
			}
		}
		// 是自己发的评论可以删除
		if (userId.equals(String.valueOf(commentList.userId))) {
			deleteBTN.setVisibility(View.VISIBLE);
			deleteBTN.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showDeleteCommentDialog(mCommentPosition);
				}
			});
		} else {
			deleteBTN.setVisibility(View.GONE);
		}

		// Opens the author's profile, passing the id under the key "id" that the profile screen
		// reads.
		View.OnClickListener goUserDetailClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("id", commentList.userId + "");// 用户ID
				IntentUtil.goToActivity(CommentReplyListActivity.this, QuanZiInfoDetailActivity.class, bundle);
			}
		};

		userHeaderIV.setOnClickListener(goUserDetailClick);
		timeTV.setText(DateUtil.toCommentTime(commentList.createDate));
		name_layout.setCommentData(commentList);

		zan_count.setText(commentList.likeNum + "");

		// Draws the like state from the passed-in flag before any tap.
		CommentClickZanUtils.setZaned(context, zan_count, commentList.isLike);
		zan_count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A comment already liked only shows a toast and sends nothing to the server.
				if (commentList.isLike) {
					ToastUtil.showShort("您已经赞赏过了");
				} else {
					CommentClickZanUtils.click(context, commentList.id + "", new CommentClickZanUtils.OnClickZanCallback() {

						@Override
						public void onSuccess() {
							commentList.isLike = true;
							// On success the count goes up by one locally (for example 3 becomes
							// 4) without asking the server for the new total, and the toolbar's
							// vote state is synced to match.
							commentList.likeNum += 1;
							zan_count.setText(commentList.likeNum + "");
							CommentClickZanUtils.setZaned(context, zan_count, true);
							newCommentToolBar.setVote(commentList.isLike);
							EventBus.getDefault().post(new Event.CommentUpdateEvent(commentList));
							return;
						}
					});
				}
			}
		});

		commentContentIV.setText(commentList.content);
		userHeaderIV.setImage(this, ResServer.getUserHeadThumbnail(commentList.userpic), R.drawable.ic_default_avatar, 4, commentList.name, 10);

		View view = findViewById(R.id.lay_comment_item);

		// Returning true consumes the long press, so the plain click handler below does not also
		// fire and start a reply.
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showOperationPop(commentContentIV, commentContentIV, commentList, mCommentPosition);
				return true;
			}
		});
		// 点击评论
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newCommentToolBar.replyComment(commentList.userId + "", commentList.name, commentList.id + "", -1, mCommentPosition);
			}
		});
		// Shows the count passed in by the caller, for example "5条回复"; onReply rewrites it as
		// replies are added.
		tv_reply_count.setText(replyCount + "条回复");
		iv_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The toolbar's own like button: this mirrors the header's success path but leaves the
		// toolbar state alone and does not check isLike first.
		newCommentToolBar.setOnClickZanListener(new NewCommentToolBar.OnClickZanListener() {

			@Override
			public void callback() {
				commentList.isLike = true;
				commentList.likeNum += 1;
				zan_count.setText(commentList.likeNum + "");
				CommentClickZanUtils.setZaned(context, zan_count, commentList.isLike);
				EventBus.getDefault().post(new Event.CommentUpdateEvent(commentList));
			}
		});
	}

	/**
	 * Builds a small menu of reply, copy, report and delete for the given comment, anchored to the
	 * given view.
	 */
	private void showOperationPop(View anchor, TextView txContent, Comment replyCommit, int position) {
		View popContent = LayoutInflater.from(this).inflate(R.layout.pop_comment_oper, null);
		final PopupWindow pop = new PopupWindow(popContent, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// A background is set together with outside-touchable so that a touch outside the popup
		// dismisses it.
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);

		int offset = BaseUtils.dip(this, 30);
		// The popup is shifted up from the anchor's bottom edge by twice the offset, that is by
		// the value of BaseUtils.dip(this, 30) times two.
		pop.showAsDropDown(anchor, 0, -2 * offset);
		popContent.findViewById(R.id.tx_reply).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newCommentToolBar.replyComment(String.valueOf(replyCommit.userId), replyCommit.name, String.valueOf(replyCommit.id), -1, position);
				pop.dismiss();
			}
		});
		popContent.findViewById(R.id.tx_copy).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showToast("内容已复制到剪切板");
				// Copies whatever text the passed view currently shows, not a field of the
				// Comment.
				ClipboardUtil.copy(txContent.getText().toString(), CommentReplyListActivity.this);
				pop.dismiss();
			}
		});

		popContent.findViewById(R.id.tx_report).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//判断是个人用户还是企业用户
				TipoffTypeActivity.startActivity(CommentReplyListActivity.this, replyCommit.id + "", UserSession.session().getCompanyInfo()!=null ?TipoffTypeActivity.SOURCE_QIYE:TipoffTypeActivity.SOURCE_COMMON, TipoffTypeActivity.TYPE_COMMENT);
				pop.dismiss();
			}
		});

		popContent.findViewById(R.id.tx_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteCommentDialog(position);
				pop.dismiss();
			}
		});
		// For the user's own comment the delete item and its divider are shown and report is
		// hidden; for anyone else the layout's defaults stay as they are.
		if (String.valueOf(replyCommit.userId).equals(userId)) {
			popContent.findViewById(R.id.v_devider_3).setVisibility(View.VISIBLE);
			popContent.findViewById(R.id.tx_delete).setVisibility(View.VISIBLE);

			popContent.findViewById(R.id.tx_report).setVisibility(View.GONE);
			popContent.findViewById(R.id.v_devider_2).setVisibility(View.GONE);
		}

	}

	// 060
	public void requestToReport(int commentId, int reportId) {
		// Sends report 060 for one comment and reason, showing a loading dialog until the callback
		// runs.
		Request060 req = new Request060();
		req.msgId = "APP060";
		req.commentId = commentId;
		req.reportId = reportId;

		String requestString = GsonUtils.toJson(req);
		LogUtil.i(context, "举报060 请求:  " + requestString);
		showLoadingDialog("举报中");
		MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				LogUtil.i(context, "举报060 响应:  " + result);
				dismissLoadingDialog();
				// A null result shows a failure toast; a result that does not parse only closes
				// the loading dialog, with no message.
				if (result == null) {
					ToastUtil.showShort(context, "举报失败");
				} else {
					LogUtil.i(context, "举报060 响应:  " + result);
					ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
					if (response != null) {
						// Code 0 is success; any other code shows the server's message.
						if (response.code == 0) {
							ToastUtil.showShort(context, "举报成功");
						} else {
							ToastUtil.showShort(context, response.message);
						}
					}
				}
			}
		});

	}

	@Override
	public void onComment(Comment commentwuxin) {

	}

	/**
	 * The toolbar calls this after a reply is sent; the list is rebuilt from the whole replyList,
	 * not just the new item.
	 */
	@Override
	public void onReply(int currentPosition, String replyId, CommentReply reply) {
		// Kept in the comment's list too, so that deleting it finds its row.
		commentList.replyList.add(reply);
		replyListLayout.setReplyList(commentList, mCommentPosition);
		// Pre-increment, so the text shows the new total: 5 replies becomes "6条回复".
		tv_reply_count.setText(++replyCount + "条回复");

	}

	/** 显示删除评论对话框 */
	private void showDeleteCommentDialog(final int position) {

		// Cancel only closes the dialog; confirm closes it first and then starts the delete
		// request.
		final Dialog dialog = DialogUtil.getMenuDialog(this, LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null),
				Gravity.CENTER);

		TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
		TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
		Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
		deleteBtn.setText("删除");
		Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);

		titleView.setText("提示");
		msgView.setText("确认删除该评论吗?");

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				deleteComment(position);
			}
		});

		dialog.show();
	}

	/** 删除评论 */
	private void deleteComment(final int poistion) {
		showLoadingDialog("删除中");
		// Deletes the comment shown on this screen, identified by commentList.id and the signed-in
		// userId.
		Request008 request = new Request008();
		request.msgId = "APP054";
		request.commentId = String.valueOf(commentList.id);
		request.userId = userId;

		String requestString = gson.toJson(request);
		LogUtil.i(context, "删除评论：\n" + requestString);

		MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result != null) {
					LogUtil.i(context, "删除评论：\n" + result);
					ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
					if (response != null) {
						// Codes 0 and 1 both count as success: refresh events go out so other
						// screens reload, then this screen closes.
						if (response.code == 0 || 1 == response.code) {
							EventBus.getDefault().post(new Event.RefreshCommentEvent());
							EventBus.getDefault().post(new Event.RefreshNewsInfoEvent(2, newsId, 1));
							finish();
						} else {
							// Other codes show the server's message and leave the screen open; a
							// null or unparsable result just hides the loading dialog.
							ToastUtil.showShort(context, response.message);
						}
					}
				}
			}
		}

		);

	}

	/**
	 * The only entry point shown; each extra key here must match the one initData reads.
	 */
	public static void toActivity(Context context, boolean isNick, Comment commentList, int position, int newsPosition, String newsId, String targetType, int replyCount) {
		Intent intent = new Intent(context, CommentReplyListActivity.class);
		intent.putExtra("commentList", commentList);
		intent.putExtra("position", position);
		intent.putExtra("newsPosition", newsPosition);
		intent.putExtra("newsId", newsId);
		intent.putExtra("targetType", targetType);
		intent.putExtra("isNick", isNick);
		intent.putExtra("replyCount", replyCount);
		context.startActivity(intent);

	}
	
	/**
	 * Opens the photo viewer at the stored index over the stored URL list.
	 */
	class MyOnClickListener implements View.OnClickListener {
		
			private int position;
			private ArrayList<String> urlList;

			public MyOnClickListener(int position, ArrayList<String> urlList) {
				this.position = position;
				this.urlList=urlList;
			}
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PhotoActivity222.class);
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("urls", urlList);
				String isCommentAtlas = "isCommentAtlas";
				// The "isCommentAtlas" extra carries a string equal to its own key.
				intent.putExtra("isCommentAtlas", isCommentAtlas);
				context.startActivity(intent);

			}
		}

}
