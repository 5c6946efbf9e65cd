/*
 * Standalone code and message holder with an empty ResultMap that carries no data.
 */
package cn.com.peltevel.fiberhome.http.response;

public class Response102 {

	public int					code;

	public String				message;

	public ResultMap resultMap;

	public static class ResultMap {
	}
}
