// Stand-in for the device host's data pool cn.net.liantigou.pdu.Pdu: a JSON tree kept in memory,
// addressed by dotted paths, with only the members PassiveCmdUtil calls.
package cn.net.liantigou.pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Pdu {
	public static Pdu dp = new Pdu();

	private JSONObject root = new JSONObject();

	// The node at the dotted path inside obj, or null.
	private static Object node(Object obj, String path) {
		for (String name : path.split("\\.")) {
			if (!(obj instanceof JSONObject)) {
				return null;
			}
			obj = ((JSONObject) obj).get(name);
		}
		return obj;
	}

	// Stored value as text, "" when nothing is stored.
	public String get(String path) {
		Object value = node(root, path);
		return value == null ? "" : value.toString();
	}

	// Reads are parsed from text, so each is a new object.
	public JSONArray getJsonArray(String path) {
		return JSON.parseArray(get(path));
	}

	public JSONObject getJsonObject(String path) {
		return JSON.parseObject(get(path));
	}

	public void set(String path, JSONObject value) {
		String[] names = path.split("\\.");
		JSONObject obj = root;
		for (int i = 0; i < names.length - 1; i++) {
			if (!(obj.get(names[i]) instanceof JSONObject)) {
				obj.put(names[i], new JSONObject());
			}
			obj = obj.getJSONObject(names[i]);
		}
		obj.put(names[names.length - 1], value);
	}

	public JSONObject removeNode(JSONObject obj, String path) {
		int dot = path.lastIndexOf('.');
		Object parent = dot < 0 ? obj : node(obj, path.substring(0, dot));
		if (parent instanceof JSONObject) {
			((JSONObject) parent).remove(path.substring(dot + 1));
		}
		return obj;
	}
}
