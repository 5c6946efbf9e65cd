/*
 * Receives images or text shared from other apps and hands them to the redirect screen as a list
 * of InnerShare items. A user with no login id is sent to the login screen instead. ACTION_SEND
 * yields at most one image or text item, while ACTION_SEND_MULTIPLE accepts only images, up to 9,
 * and drops any image whose path cannot be resolved. A missing type or stream closes the activity
 * without forwarding.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.moudle.register_login.NewLoginActivity;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatShareActivity extends Activity {

	/**
	 * Values stored in InnerShare.type to tell image paths apart from plain text content.
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_TEXT = 2;

	private List<RedirectHelper.InnerShare> innerShareList = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.getApplication().getUserId_2() == null) {
			IntentUtil.goToActivity(this, NewLoginActivity.class);
			finish();
		} else {
			Intent i = getIntent();
			Bundle extras = i.getExtras();
			String extraType = i.getType();
			// With no MIME type there is nothing to classify, so the activity only closes.
			if (extraType != null) {
				if (Intent.ACTION_SEND.equals(i.getAction())) {
					if (extraType.startsWith("image") && extras.containsKey(Intent.EXTRA_STREAM)) {
						Uri uri;
						try {
							uri = extras.getParcelable(Intent.EXTRA_STREAM);
							if(uri == null) {
								finish();
								return;
							}
						}catch (Exception e) {
							e.printStackTrace();
							finish();
							return;
						}
						String path = SystemUtils.getRealPathFromURI(this, uri);
						RedirectHelper.InnerShare innerShare = new RedirectHelper.InnerShare();
						innerShare.type = TYPE_IMAGE;
						// An image whose Uri resolves to no file path is skipped, which can leave
						// the list empty.
						if(path != null) {
							innerShare.content = path;
							innerShareList.add(innerShare);
						}
					} else if (extraType.startsWith("text")) {
						RedirectHelper.InnerShare innerShare = new RedirectHelper.InnerShare();
						innerShare.type = TYPE_TEXT;
						innerShare.content = extras.getString(Intent.EXTRA_TEXT);
						innerShareList.add(innerShare);
					}
				} else if (Intent.ACTION_SEND_MULTIPLE.equals(i.getAction())) {
					if (!extraType.startsWith("image") || !extras.containsKey(Intent.EXTRA_STREAM)) {
						ToastUtil.showShort("只能分享图片");
						finish();
						return;
					}
					ArrayList<Uri> imageUris;
					try {
						imageUris = i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						if(imageUris == null) {
							finish();
							return;
						}
					}catch (Exception e) {
						e.printStackTrace();
						finish();
						return;
					}
					// More than 9 images rejects the whole share rather than forwarding the first
					// 9.
					if(imageUris.size() > 9) {
						ToastUtil.showShort("一次最多只能分享9张图片");
						finish();
						return;
					}
					for(Uri uri : imageUris) {
						String path = SystemUtils.getRealPathFromURI(this, uri);
						if(path != null) {
							RedirectHelper.InnerShare innerShare = new RedirectHelper.InnerShare();
							innerShare.type = TYPE_IMAGE;
							innerShare.content = path;
							innerShareList.add(innerShare);
						}
					}
				}

				// Reached for any non-null type that did not return early, including actions other
				// than the two send actions, in which case the list is empty. The activity
				// finishes right after starting the redirect screen, so it does not handle that
				// screen's result itself.
				RedirectHelper.RedirectContentBean redirectContentBean = new RedirectHelper.RedirectContentBean(innerShareList);
				RedirectHelper.intoRedirectForResult(this, redirectContentBean, RedirectHelper.SHARE_REQUEST_CODE);
				finish();
			} else {
				finish();
			}
		}
	}
}
