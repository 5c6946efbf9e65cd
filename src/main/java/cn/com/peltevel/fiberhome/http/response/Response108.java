/*
 * Holder whose ResultMap lists Ads entries, each with an image string, an int showtime, a skip
 * flag and a website string.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response108  extends BaseResponse{

	public ResultMap resultMap;

	public static class ResultMap{
		public List<Ads> ads;

	}

	public static class Ads implements  Serializable{
		public String	    image;
		public int			showtime;
		public boolean	isskip;
		public String	    website;

	}

}
