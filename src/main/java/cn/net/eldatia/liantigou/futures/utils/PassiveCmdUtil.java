/*
 * Keeps a list of public passive command entries, each an id with a timestamp in seconds, in one
 * array in the Pdu data store, and also prunes command nodes stored under "o". Callers reach it
 * through a lazily created singleton. Its constructor, add, getTime, updataTime and remove call
 * check first, so the array exists before it is read. Each change reads the whole array, edits it,
 * and writes it back wrapped in a new object at the same path. checkPassivecmd drops list entries
 * whose id is gone from the public nodes, then deletes private nodes marked "reboot".
 */
package cn.net.eldatia.liantigou.futures.utils;

import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PassiveCmdUtil {
	public static String TAG = "skb";

	/**
	 * Volatile so that the double-checked creation in getInstance hands other threads a fully
	 * built instance.
	 */
	private static volatile PassiveCmdUtil cmdUtil = null;
	private String Key = "public";// 公共
	private String passiveCmdPath = "l.shikaobang.guangxi.PassiveCmd";// 被动(公共)指令列表

	private PassiveCmdUtil() {

		check();
	}

	public static PassiveCmdUtil getInstance() {

		if (cmdUtil == null) {
			synchronized (PassiveCmdUtil.class) {
				// The second check inside the lock stops two threads that both passed the first
				// check from each creating an instance.
				if (cmdUtil == null) {
					cmdUtil = new PassiveCmdUtil();
				}
			}
		}
		return cmdUtil;
	}

	// 添加到公共设置

	public void add(String id) {
		check();
		JSONArray cmdArr = Pdu.dp.getJsonArray(passiveCmdPath + "." + Key);
		JSONObject cmdObj = new JSONObject();
		cmdObj.put("id", id);
		// add does not look for an existing id, so one id can appear twice. getTime, updataTime
		// and remove act only on the first match.
		cmdObj.put("time", System.currentTimeMillis() / 1000);
		cmdArr.add(cmdObj);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Key, cmdArr);
		// The whole public array is written back as {"public": [...]}, replacing the object stored
		// at the path.
		Pdu.dp.set(passiveCmdPath, new JSONObject(map));

	}

	public Long getTime(String id) {
		check();
		// Stays 0 when no entry has the id, so callers cannot tell a missing id from a stored time
		// of 0.
		long time = 0;
		JSONArray cmdArr = Pdu.dp.getJsonArray(passiveCmdPath + "." + Key);
		for (int i = 0; i < cmdArr.size(); i++) {
			JSONObject json = cmdArr.getJSONObject(i);
			if (json.getString("id").equals(id)) {
				time = json.getLongValue("time");
				break;
			}
		}
		return time;
	}

	// 查看公共
	private JSONArray getPublicArray() {
		return Pdu.dp.getJsonArray(passiveCmdPath + "." + Key);
	}

	public void updataTime(String id) {
		check();
		JSONArray cmdArr = Pdu.dp.getJsonArray(passiveCmdPath + "." + Key);
		for (int i = 0; i < cmdArr.size(); i++) {
			JSONObject json = cmdArr.getJSONObject(i);
			if (json.getString("id").equals(id)) {
				json.put("time", System.currentTimeMillis() / 1000);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(Key, cmdArr);
				Pdu.dp.set(passiveCmdPath, new JSONObject(map));
				break;
			}
		}
	}

	// 删除对应id的指令
	public void remove(String id) {
		check();
		JSONArray cmdArr = Pdu.dp.getJsonArray(passiveCmdPath + "." + Key);
		for (int i = 0; i < cmdArr.size(); i++) {
			JSONObject IDjson = cmdArr.getJSONObject(i);
			String cid = IDjson.getString("id");
			if (cid.equals(id)) {
				// The loop stops right after removing, so the index shift caused by the removal
				// never affects a later step.
				cmdArr.remove(i);
				Map<String, Object> map = new HashMap<>();
				map.put(Key, cmdArr);
				Pdu.dp.set(passiveCmdPath, new JSONObject(map));
				break;
			}
		}
	}

	/**
	 * destory picks the field to match. With "cat", entries whose cat equals cat are collected.
	 * With "subcat", the subcat field is compared instead. Any other value collects nothing. Each
	 * collected id's node under o.shikaobang.guangxi.private is then deleted.
	 */
	public void removePrivateInPdu(String destory, String cat, String subcat,
			JSONArray privateArray) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < privateArray.size(); i++) {
			JSONObject json = privateArray.getJSONObject(i);
			if (destory.equals("cat")) {
				if (json.getString("cat").equals(cat)) {
					ids.add(json.getString("id"));
				}
			} else if (destory.equals("subcat")) {
				if (json.getString("subcat").equals(subcat)) {
					ids.add(json.getString("id"));
				}
			}
		}
		JSONObject OjsonObject = Pdu.dp.getJsonObject("o");
		for (int j = 0; j < ids.size(); j++) {
			JSONObject jsonData = Pdu.dp.removeNode(OjsonObject,
					"shikaobang.guangxi.private." + ids.get(j));
			// The tree under "o" is fetched once before the loop, and the result of each removal
			// is stored back.
			Pdu.dp.set("o", jsonData);
		}
	}

	// 清理已失效的公共指令及需重启销毁的私有指令
	public void checkPassivecmd() {
		JSONArray publicArray = getPublicArray();
		List<String> ids = new ArrayList<>();

		String publicData = Pdu.dp.get("o.shikaobang.guangxi.public");
		String privateData = Pdu.dp.get("o.shikaobang.guangxi.private");

		JSONObject publicObj = JsonUtil.toJSONObject(publicData);
		if (publicObj != null) {
			Iterator<String> sIterator = publicObj.keySet().iterator();
			while (sIterator.hasNext()) {
				String key = sIterator.next();
				String id = publicObj.getJSONObject(key).getString("id");// 公共网络分组指令id
				ids.add(id);
			}
		}
		for (int i = 0; i < publicArray.size(); i++) {
			JSONObject json = publicArray.getJSONObject(i);

			// The list entry is dropped when its id matches no "id" field among the public nodes
			// read above.
			if (!ids.contains(json.getString("id"))) {
				remove(json.getString("id"));
			}
		}
		// The same list is reused for the private phase, where it holds only ids whose destroy
		// field is "reboot".
		ids.clear();
		JSONObject privateObj = JsonUtil.toJSONObject(privateData);
		if (privateObj != null) {
			Iterator<String> sIterator = privateObj.keySet().iterator();
			while (sIterator.hasNext()) {
				String key = sIterator.next();
				JSONObject addObj = privateObj.getJSONObject(key);
				String destory = addObj.getString("destroy");
				if (destory.equals("reboot")) {
					String id = addObj.getString("id");
					ids.add(id);
				}
			}
		}
		JSONObject OjsonObject = Pdu.dp.getJsonObject("o");
		for (int j = 0; j < ids.size(); j++) {
			JSONObject jsonData = Pdu.dp.removeNode(OjsonObject,
					"shikaobang.guangxi.private." + ids.get(j));
			Pdu.dp.set("o", jsonData);
		}
	}

	// 状态初始化
	public void check() {
		// When nothing is stored at the path, which the store reports as an empty string, it is
		// set up with an empty public array.
		if (Pdu.dp.get(passiveCmdPath).equals("")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Key, new JSONArray());
			Pdu.dp.set(passiveCmdPath, new JSONObject(map));
		}
	}

}
