/*
 * Turns stored resource paths into absolute image URLs, choosing the shared or company base either
 * by flag or from the session. Every entry point returns null for null and passes through strings
 * that already start with http. The thumbnail helpers resolve the path through the shared base
 * before asking OSSAndroidUpload for a resized link.
 */
package cn.com.peltevel.fiberhome.http;

import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.oss.OssUtils;

/**
 * 请求服务资源
 */
public class ResServer {

    /**
     * Reads the session on every call, so the result can change once the user's company info
     * changes.
     */
    public static String getAbsResUrl(String path) {
        return getAbsResUrl(path, !UserSession.session().hasCompanyInfo());// 无企业信息时使用公共oss
    }

    public static String getAbsCommResUrl(String path) {
        return getAbsResUrl(path, true);// 使用公共oss
    }

    public static String getAbsCorpResUrl(String path) {
        return getAbsResUrl(path, false);// 使用自己的 OSS
    }

    public static String getAbsResUrl(String path, boolean isCommon) {
        if (path == null) {
            return path;
        }
        // 已是网络url则直接返回
        if (!path.startsWith("http")) {
            String bUrl = "";
            // Base selection: OSS_TYPE 0 picks CommonServer or Servers by isCommon, 1 uses
            // OssUtils.AWS_URL, and any other value leaves the base empty so the path comes back
            // unchanged.
            if (OSSAndroidUpload.OSS_TYPE == 0) {
                if (isCommon) {
                    bUrl = CommonServer.server_network_pic_line;
                } else {
                    bUrl = Servers.server_network_pic_line;
                }
            } else if (OSSAndroidUpload.OSS_TYPE == 1) {
                bUrl = OssUtils.AWS_URL;
            }
            // Avoids a double slash: a base ending in / plus /img/a.png becomes the base followed
            // by img/a.png.
            if (bUrl.endsWith("/") && path.startsWith("/")) {
                path = bUrl + path.substring(1);
            } else {
                path = bUrl + path;
            }
        }
        return path;
    }

    public static String getUserHeadThumbnail(String path) {

        if (path == null) {
            return path;
        }
        // 已是网络url则直接返回
        if (!path.startsWith("http")) {
            path = OSSAndroidUpload.getThumbnail(getAbsCommResUrl(path), 0, 100);
        }

        return path;
    }

    public static String getGroupHeadThumbnail(String path, int width) {
        if (path == null) {
            return path;
        }
        if (!path.startsWith("http")) {
            // 群组头像宽度最大取100
            if (width > 100) {
                width = 100;
            }
            path = OSSAndroidUpload.getThumbnail(getAbsCommResUrl(path), 0, width);
        }
        return path;
    }

    // 企业资源地址
    public static String getCorpResUrl() {
        // Returns the company base directly, with no shared-base fallback, and is null until
        // Servers assigns it.
        return Servers.server_network_pic_line;
    }
}
