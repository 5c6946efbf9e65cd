/*
 * Renders an item's HTML body inside a bridge-enabled WebView and routes taps inside it to other
 * screens. setWebContent inserts the body into an asset template and swaps each photo reference
 * for a sized grey box holding a link and a loading image, then loads the page. When the page
 * finishes, each photo is fetched through WebImageLoader, and the page's replaceImage JavaScript
 * handler is told where the local copy is. Taps on clickimage: links open the photo viewer at the
 * tapped image. Links on one generator host open news, topic, atlas, activity or magazine screens
 * according to query parameters. The urls list built by setWebContent is shared with the click
 * handlers.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.infodetail;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.response.Response009;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.MagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class DetailsWebView implements DetailsViewInterface {
    /**
     * HTML template read once when the class loads; setWebContent replaces its <p>newsinfo</p>
     * marker with the body. If reading fails, the template is empty.
     */
    private static final String infoH5Model = getFromAssets("infodetail/info.html");
    /**
     * Photos of the current content; after the page loads all of them are fetched, including any
     * whose ref did not appear in the body.
     */
    private List<Response009.WebPhoto> photoList;
    /**
     * Urls of only the photos whose ref occurs in the body, in photoList order; the photo viewer
     * receives this list and getPosition indexes into it.
     */
    private List<String> urls;
    private String contentTxt;
    private BridgeWebView webView;
    private BaseActivity activity;
    /**
     * Pixel width used for every photo box; each box height is scaled from it.
     */
    private int webviewWidth;

    /**
     * Constructor for content opened without a news id: tapped photos open a viewer with
     * commenting off and data requests off.
     */
    public DetailsWebView(View view, BaseActivity activity, int webViewWidth) {
        // The passed view must be a BridgeWebView, or this cast throws.
        this.webView = (BridgeWebView) view;
        this.activity = activity;
        webviewWidth = webViewWidth;
        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bridge client handles the url first, but the return value here decides, and
                // this version returns true for every url, so the WebView never navigates away
                // from the page.
                super.shouldOverrideUrlLoading(view, url);
                // The rest of the url is the photo url; getPosition turns it into its index in
                // urls, or 0 when it is not found.
                if(url.startsWith("clickimage:")){
                    String str = url.replaceFirst("clickimage:", "");
                    Bundle bundle = new Bundle();
                    bundle.putInt("mposition", getPosition(str));
                    bundle.putBoolean("isCanComment", false);
                    // Before setWebContent runs, urls is null; afterwards it is an ArrayList,
                    // which is why the Serializable cast holds.
                    bundle.putSerializable("urls", (Serializable) urls);
                    bundle.putBoolean("isOpenFromTuJi", false);
                    bundle.putBoolean("requstData",false);
                    IntentUtil.goToActivity(activity, PhotoActivity222.class, bundle);
                }else if(url.startsWith("http://www.urlgenerator.com")){
                    LogUtil.e(url);
                    Uri uri = Uri.parse(url);
                    String objectType = uri.getQueryParameter("objectType");
                    String type = uri.getQueryParameter("type");
                    String isAtlas = uri.getQueryParameter("isAtlas");
                    String id = uri.getQueryParameter("id");

                    // Within objectType 1, type 4 opens a topic and type 2 with isAtlas "true"
                    // opens an atlas; everything else opens a regular detail page.
                    if("1".equals(objectType)){
                        if("4".equals(type)){
                            //内容详情-专题
                            DepartmentActivity.toActivity(activity, id);
                        }else if("2".equals(type) && "true".equals(isAtlas)){
                            //内容详情-图集
                            Bundle bundle = new Bundle();
                            bundle.putString("newsId",id);
                            bundle.putInt("position",0);
                            bundle.putInt("position2",0);
                            //设置为从图集页面跳转过去
                            bundle.putBoolean("isOpenFromTuJi",true);
                            IntentUtil.goToActivity(activity, OnlyAtlasActivity.class, bundle);
                        }else{
                            //内容详情-常规资讯
                            Bundle bundle = new Bundle();
                            bundle.putString("newsId",id);
                            // type is parsed as an int here, so a missing or non-numeric type
                            // throws NumberFormatException.
                            bundle.putInt("type", Integer.parseInt(type));
                            bundle.putBoolean("isAtlas", "true".equals(isAtlas));
                            IntentUtil.goToActivity(activity, InfoDetailsActivity.class, bundle);
                        }
                    }else if("2".equals(objectType)){
                        //活动详情
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId",id);
                        IntentUtil.goToActivity(activity, ActivityDetailInfoActivity.class, bundle);
                    }else if("4".equals(objectType)){
                        Bundle bundle = new Bundle();
                        bundle.putString("id",id);
                        IntentUtil.goToActivity(activity,NewMagazineDetailActivity.class,bundle);
                    }else if("5".equals(objectType)){
                        MagazineDetailActivity.startActivity(activity,id,null,true);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each photo's index in photoList matches the index part of the img id written by
                // setWebContent. The message "replaceimage<index>_<url>,<localPath>" therefore
                // lets the page find the right img. A failed load leaves the loading image in
                // place.
                if (photoList != null) {
                    for (Response009.WebPhoto webPhoto : photoList) {
                        final int index = photoList.indexOf(webPhoto);
                        WebImageLoader.getWebImg(webPhoto.url, new WebImageLoader.LoadWebImgListener() {
                            @Override
                            public void onLoadSuccess(String url, String localPath) {
                                webView.callHandler("replaceImage",
                                        "replaceimage" + index + "_" + url + "," + localPath,
                                        new CallBackFunction() {
                                            @Override
                                            public void onCallBack(String data) {
                                                Log.e("replaceimage", data);
                                            }
                                        });
                            }

                            @Override
                            public void onLoadFail() {
                            }
                        });
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any TLS certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });
    }


    /**
     * Constructor for a news item: tapped photos open the viewer with this newsId and commenting
     * on, and when isAtlas is true the viewer is also told not to request data.
     */
    public DetailsWebView(View view, final BaseActivity activity, int webViewWidth, final String newsId, final boolean isAtlas) {
        this.webView = (BridgeWebView) view;
        webviewWidth = webViewWidth;
        this.activity = activity;
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                if (url.startsWith("clickimage:")) {
                    String str = url.replaceFirst("clickimage:", "");
                    Bundle bundle = new Bundle();
                    bundle.putString("newsId",newsId);
                    bundle.putInt("mposition", getPosition(str));
                    bundle.putBoolean("isCanComment", true);
                    bundle.putSerializable("urls", (Serializable) urls);
                    bundle.putBoolean("isOpenFromTuJi", false);
                    // Here isAtlas is still the constructor flag; in the generator-host branch
                    // below, a local String of the same name hides it.
                    if (isAtlas) {
                        bundle.putBoolean("requstData",false);
                    }
                    IntentUtil.goToActivity(activity, PhotoActivity222.class, bundle);
                }else if(url.startsWith("http://www.urlgenerator.com")){
                    LogUtil.e(url);
                    Uri uri = Uri.parse(url);
                    String objectType = uri.getQueryParameter("objectType");
                    String type = uri.getQueryParameter("type");
                    // From here on in this branch, isAtlas means the query value, not the
                    // constructor flag.
                    String isAtlas = uri.getQueryParameter("isAtlas");
                    String id = uri.getQueryParameter("id");

                    if("1".equals(objectType)){
                        if("4".equals(type)){
                            //内容详情-专题
                            DepartmentActivity.toActivity(activity, id);
                        }else if("2".equals(type) && "true".equals(isAtlas)){
                            //内容详情-图集
                            Bundle bundle = new Bundle();
                            bundle.putString("newsId",id);
                            bundle.putInt("position",0);
                            bundle.putInt("position2",0);
                            //设置为从图集页面跳转过去
                            bundle.putBoolean("isOpenFromTuJi",true);
                            IntentUtil.goToActivity(activity, OnlyAtlasActivity.class, bundle);
                        }else{
                            //内容详情-常规资讯
                            Bundle bundle = new Bundle();
                            bundle.putString("newsId",id);
                            bundle.putInt("type", Integer.parseInt(type));
                            bundle.putBoolean("isAtlas", "true".equals(isAtlas));
                            IntentUtil.goToActivity(activity, InfoDetailsActivity.class, bundle);
                        }
                    }else if("2".equals(objectType)){
                        //活动详情
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId",id);
                        IntentUtil.goToActivity(activity, ActivityDetailInfoActivity.class, bundle);
                    }else if("4".equals(objectType)){
                        Bundle bundle = new Bundle();
                        bundle.putString("id",id);
                        IntentUtil.goToActivity(activity,NewMagazineDetailActivity.class,bundle);
                    }else if("5".equals(objectType)){
                        MagazineDetailActivity.startActivity(activity,id,null,true);
                    }
                } else {
                    // Unlike the first constructor, any other url returns false, so the WebView
                    // loads it itself.
                    return false;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Same image replacement as in the first constructor.
                if (photoList != null) {
                    for (Response009.WebPhoto webPhoto : photoList) {
                        final int index = photoList.indexOf(webPhoto);
                        WebImageLoader.getWebImg(webPhoto.url, new WebImageLoader.LoadWebImgListener() {

                            @Override
                            public void onLoadSuccess(String url, String localPath) {
                                webView.callHandler("replaceImage",
                                        "replaceimage" + index + "_" + url + "," + localPath,
                                        new CallBackFunction() {
                                            @Override
                                            public void onCallBack(String data) {
                                                Log.e("replaceimage", data);
                                            }
                                        });
                            }

                            @Override
                            public void onLoadFail() {
                            }
                        });
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
    }


    /**
     * Linear search for the first equal url. It returns 0 when urls is null, empty or lacks the
     * url, so the viewer then opens at the first image.
     */
    private int getPosition(String url) {
        if (urls != null && urls.size() > 0) {
            for (int i = 0; i < urls.size(); i++) {
                if (urls.get(i).equals(url)) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void setVisibility(int visibility) {
        if(webView != null) {
            webView.setVisibility(visibility);
        }
    }

    /**
     * Reads the whole asset in one read sized by available() and decodes it as UTF-8. Any
     * exception is printed and gives the empty string, and the stream is closed if it was opened.
     */
    private static String getFromAssets(String fileName) {

        String result = "";
        InputStream in = null;
        try {
            in = MyApplication.getApplication().getResources()
                    .getAssets().open(fileName);
            // 获取文件的字节数
            int lenght = in.available();
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Builds and loads the page only when nothing was loaded yet or the text differs from the last
     * one. Passing the same text again does nothing, even with a different photo list.
     */
    public void setWebContent(String contentTxt, List<Response009.WebPhoto> photoList) {
        if (TextUtils.isEmpty(this.contentTxt) || !this.contentTxt.equals(contentTxt)) {
            this.contentTxt = contentTxt;
            this.photoList = photoList;
            String hBody = new String(contentTxt);
            // Rebuilt on every load, so the viewer's list always matches the current body.
            urls = new ArrayList<>();
            for (Response009.WebPhoto webPhoto : photoList) {
                if (hBody.contains(webPhoto.ref)) {
                    urls.add(webPhoto.url);
                    float width = webviewWidth;
                    // Height keeps the photo's aspect ratio at the view width: a width of 1080 and
                    // an 800x600 photo give 1080*600/800 = 810 px.
                    float height = (width * webPhoto.height) / webPhoto.width;
                    String str = null;
                    final int index = photoList.indexOf(webPhoto);
                    // The link target carries the photo url for the click handler, and the img id
                    // is index_url so replaceImage can find it after the download.
                    str = String.format("<a href='clickimage:%s'> <img src ='%s' id='%s' %s/></a>", webPhoto.url, WebImageLoader.getNormalLoadImg(), index + "_" + webPhoto.url, "style='width:100%;vertical-align:middle;'");
                    // Every occurrence of the ref is replaced by a grey table-cell box of the
                    // computed size that centres the image.
                    hBody = hBody.replace(webPhoto.ref, String.format("<div style='width:%fpx;height:%fpx;background:#EDEDED;text-align:center;display:table-cell;vertical-align:middle;'>%s</div>", width, height, str));
                }
            }
            String h5 = new String(infoH5Model).replace("<p>newsinfo</p>", hBody);
            // The base url is the loader's cache directory as a file url, and the page is loaded
            // as UTF-8 HTML.
            webView.loadDataWithBaseURL(String.format("file://%s", WebImageLoader.getCacheDir()) , h5, "text/html", "utf-8", null);
        }
    }

    /**
     * Maps levels 1 to 5 to text zoom 100, 110, 120, 135 and 170 percent; any other level leaves
     * the current zoom unchanged.
     */
    public void setWebViewTextSize(int level) {
        WebSettings settings = webView.getSettings();
        switch (level) {//【小】【中】【大】【超大】【特大】
            case 1:
                settings.setTextZoom(100);
                break;
            case 2:
                settings.setTextZoom(110);
                break;
            case 3:
                settings.setTextZoom(120);
                break;
            case 4:
                settings.setTextZoom(135);
                break;
            case 5:
                settings.setTextZoom(170);
                break;
        }
    }
}
