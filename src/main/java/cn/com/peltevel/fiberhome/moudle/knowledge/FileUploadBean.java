/*
 * Describes one upload job. The source is either a local file path or an in-memory byte array,
 * plus the destination object path and whether it goes to the common bucket. The picture subclass
 * also receives the scaled image's width and height during upload.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

public class FileUploadBean {
    public String mLocalPath;
    public byte[] mUploadData;
    public String mOssPath;
    public boolean mTargetCommon;

    public FileUploadBean(String localPath, String ossPath, boolean common) {
        this.mLocalPath = localPath;
        this.mOssPath = ossPath;
        this.mTargetCommon = common;
    }

    public FileUploadBean(byte[] data, String ossPath, boolean common) {
        this.mUploadData = data;
        this.mOssPath = ossPath;
        this.mTargetCommon = common;
    }

    public static class PictureFileUploadBean extends FileUploadBean {
        public PictureFileUploadBean(String localPath, String ossPath, boolean common) {
            super(localPath, ossPath, common);
        }
        public int mWidth;
        public int mHeight;
    }
}
