/*
 * Wraps one shared Gson instance. The object parsers return null instead of throwing on malformed
 * JSON, and fromJsonList turns a JSON array into a list of the given class, one element at a time.
 */
package cn.com.peltevel.fiberhome.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GsonUtils {

	private static Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> classOfT) {
		T result = null;
		try {
			// Null is returned for malformed JSON, and also when Gson maps empty input to null.
			result = gson.fromJson(json, classOfT);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static <T> T fromJson(String json, Type typeOfT) {
		T result = null;
		try {
			// Same as the Class overload, but the error is not printed. Use a Type built with
			// TypeToken for generic targets.
			result = gson.fromJson(json, typeOfT);
		} catch (JsonSyntaxException e) {
		}
		return result;
	}

	public static String toJson(Object src) {
		return gson.toJson(src);
	}

	public static <T> List<T> fromJsonList(String json, Class<T> classOfT) {
		List<T> result = new ArrayList<>();
		try {
			T mBean;
			List<T> mBeanList = new ArrayList<>();
			JsonParser jsonParser = new JsonParser();
			// Each element is serialized back to text and parsed on its own against classOfT, so
			// no TypeToken is needed. An empty array yields an empty list.
			JsonElement jsonRoot = jsonParser.parse(json);
			JsonArray jsonArray = jsonRoot.getAsJsonArray();
			Iterator<JsonElement> iter = jsonArray.iterator();
			while (iter.hasNext()) {
				JsonElement jsonElement = iter.next();
				String json2 = jsonElement.toString();
				mBean = gson.fromJson(json2, classOfT);
				result.add(mBean);
			}
		} catch (JsonSyntaxException | IllegalStateException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
