/*
 * Holder whose ResultMap groups ObjList sections, each a title plus a NewInfo list. Beside these
 * it keeps an attachment count with its Images list, an image type and a list of title image
 * strings.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response070  extends BaseResponse{
	public ResultMap resultMap;

	public class ResultMap{
		public List<ObjList> objList;

		public String currentDate;

		public int attachCount;

		public List<Images> attachList;

		public int imageType;

		public List<String> titleImage;
	}

	public static class Images implements Serializable{
		public String descrip;
		public String name;
		public String url;
	}

	public static class ObjList implements Serializable{
		public String title;
		public List<NewInfo> newsList;

		@Override
		public String toString() {
			// Nests newsList's text, so each NewInfo's own toString appears inside.
			return "ObjList [title=" + title + ", newsList=" + newsList + "]";
		}
	}
}
