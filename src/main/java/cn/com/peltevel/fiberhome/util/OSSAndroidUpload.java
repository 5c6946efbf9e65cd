/*
 * Routes uploads to one of two object-storage back ends and builds image-processing URLs on a
 * fixed image host. OSS_TYPE is a mutable static read on every upload call, so changing it
 * switches the back end for all later uploads; it starts as OSS_AWS. The URL helpers only rewrite
 * addresses starting with "http:" in any case and return everything else, https included, as
 * given.
 */
package cn.com.peltevel.fiberhome.util;

import android.net.Uri;

import cn.com.peltevel.fiberhome.util.oss.OssUtils;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public class OSSAndroidUpload {
	public static final int OSS_ALI = 0;
	public static final int OSS_AWS = 1;
	/**
	 * Any value other than OSS_ALI or OSS_AWS makes both upload methods return without starting an
	 * upload or firing a callback.
	 */
	public static int OSS_TYPE = OSS_AWS;

	public static void upload(String bukket, String uploadObject, String uploadFilePath, OSSProgressCallback<PutObjectRequest> progressCallback,
	                          OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {

		if (OSS_TYPE == OSS_ALI) {
			OssUtils.aliOssUpload(bukket, uploadObject, uploadFilePath, progressCallback, completedCallback);
		}else if (OSS_TYPE == OSS_AWS) {
			// The AWS path takes no bucket, so the bucket argument plays no part on this branch.
			OssUtils.awsOssUpload( uploadObject, uploadFilePath, progressCallback, completedCallback);
		}
	}

	/**
	 * Same routing as above for data already held in memory instead of a file path.
	 */
	public static void upload(String bukket, String uploadObject, byte[] uploadData, OSSProgressCallback<PutObjectRequest> progressCallback,
	                          OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {

		if (OSS_TYPE == OSS_ALI) {
			OssUtils.aliOssUpload(bukket, uploadObject, uploadData, progressCallback, completedCallback);
		}else if (OSS_TYPE == OSS_AWS) {
			OssUtils.awsOssUpload( uploadObject, uploadData, progressCallback, completedCallback);
		}
	}

	public static String getThumbnailResourceUrl(String oriUrl, int width) {
		// Unlike the other helpers, a width of zero or less returns the original URL instead of a
		// resize request with no size.
		if (oriUrl == null|| !(oriUrl.toLowerCase().startsWith("http:")) || width <= 0) {
			return oriUrl;
		}
		return getThumbnail(oriUrl, width, 0);
	}

	public static String getThumbnailResourceUrl(String oriUrl, int width, int height) {
		// No size check here: with width and height both 0, getThumbnail still wraps the URL in a
		// resize request with no w_ or h_ part.
		if (oriUrl == null || !(oriUrl.toLowerCase().startsWith("http:"))) {
			return oriUrl;
		}
		return getThumbnail(oriUrl, width, height);
	}


	public static String getThumbnailPicUrl(String oriUrl, int width, int height) {

		if (oriUrl == null || !(oriUrl.toLowerCase().startsWith("http:"))) {
			return oriUrl;
		}
		return getThumbnail(oriUrl, width, height);
	}

	/**
	 * Builds the image-info request for any URL with no scheme check; percent-encoding keeps the
	 * URL's own query string inside the x_oss_image_url parameter.
	 */
	public static String getImageInfoUrl(String url) {
		return "http://oss.example:8070/?x-oss-process=image/info&x_oss_image_url=" + Uri.encode(url);
	}

	/**
	 * Wraps an http: URL (any case) in the resize service; null, other schemes and URLs ending in
	 * ".gif" come back unchanged. E.g. width 200, height 0 gives
	 * "...resize,m_lfit,w_200&x_oss_image_url=" followed by the percent-encoded original URL.
	 */
	public static String getThumbnail(String oriUrl, int width, int height) {
		// The .gif test is case-sensitive, so a URL ending in .GIF is still wrapped.
		if (oriUrl == null || !(oriUrl.toLowerCase().startsWith("http:"))||oriUrl.endsWith(".gif")) {
			return oriUrl;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("http://oss.example:8070/?x-oss-process=image/resize,m_lfit");
		if (width > 0) {
			sb.append(String.format(",w_%s", String.valueOf(width)));
		}
		if (height > 0) {
			sb.append(String.format(",h_%s", String.valueOf(height)));
		}
		sb.append(String.format("&x_oss_image_url=%s", Uri.encode(oriUrl)));
		return sb.toString();
	}

	// ImageWidth 等等信息
	public static class ImageSize {
		/**
		 * Capitalised field names with each value in its own object match JSON shaped like
		 * {"ImageWidth":{"value":...}} when mapped by field name.
		 */
		public FileSizeBean FileSize;
		public ImageHeightBean ImageHeight;
		public ImageWidthBean ImageWidth;

		public static class FileSizeBean {
			public long value;
		}

		public static class ImageHeightBean {
			public int value;
		}

		public static class ImageWidthBean {
			public int value;
		}
	}
}
