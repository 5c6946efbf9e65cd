/*
 * Reply for a news list where each entry holds its title images as one string. getTitleImages
 * turns that string into an array of absolute URLs through ResServer.getAbsResUrl. All fields are
 * strings, including the category, flags and counts.
 */
package cn.com.peltevel.fiberhome.http.response;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.http.ResServer;

import java.io.Serializable;
import java.util.List;

public class Response041  extends BaseResponse {

    public ResultMap1 resultMap;

    public static class ResultMap1 implements Serializable {
        private static final long serialVersionUID = 1L;
		public int count;        //信息总条数
        public List<News> newsList;    //信息列表数组
	}

    public static class News{
        public String id;
        public String categoryid; //0零散专题，1固定专题
        public String title;
        public String digest;
        public String createdate;
        public String isatlas;   //是否图集
        public String isview; //是否重要   0:重要新闻 1:普通新闻
        public String pviews;
        public String votecount;
        public String type;
        public String titleimage;    //图片
        public String attach;//附件类型
        /**
         * Example: ["a.jpg","b.jpg"] becomes "a.jpg","b.jpg" after the brackets go, splits into
         * two parts, loses each part's quotes, and each name is passed to ResServer.getAbsResUrl.
         */
        public String[] getTitleImages() {
            String[] titleImagesArray;
            // Null, empty or two-character values such as [] give null rather than an empty array.
            if(!TextUtils.isEmpty(this.titleimage) && this.titleimage.length()>2){
                // strip the surrounding brackets, then the quotes around each entry
                String imgsWrap=this.titleimage.substring(1, titleimage.length()-1);
                // The split is on bare commas, so a comma inside an entry splits it too.
                String split[] = imgsWrap.split(",");
                titleImagesArray = new String[split.length];
                for (int i = 0; i < split.length; i++) {
                    String temp = split[i];
                    temp = temp.substring(1, temp.length() - 1);
                    // An empty entry such as "" stays an empty string and is not turned into a
                    // URL.
                    if (!TextUtils.isEmpty(temp)) {
                        temp = ResServer.getAbsResUrl(temp);
                    }
                    titleImagesArray[i] = temp;
                }
            } else {
                titleImagesArray = null;
            }
            return titleImagesArray;
        }
    }
}
