/*
 * Turns JSON text into a JSONObject for callers. Text that parses to an array or scalar gives null
 * instead of failing the cast.
 */
package cn.net.eldatia.liantigou.futures.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JsonUtil {

	// The text parsed as an object; null when it holds none, as the empty text of an unset path.
	public static JSONObject toJSONObject(String text) {
		Object json = JSON.parse(text);
		return json instanceof JSONObject ? (JSONObject) json : null;
	}

}
