/*
 * Runs PassiveCmdUtil against the in-memory Pdu.dp pool and prints the pool after each step. The
 * steps add ids, read and refresh a time, store groups and private items, run checkPassivecmd,
 * remove private items by cat, and remove an id. Nothing is asserted; the output only shows how
 * the pool changes.
 */
import cn.net.eldatia.liantigou.futures.utils.PassiveCmdUtil;
import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

// Plays the device program: uses PassiveCmdUtil against the stand-in data pool.
public class PassiveCmdExample {

	public static void main(String[] args) {
		PassiveCmdUtil util = PassiveCmdUtil.getInstance();
		util.add("a");
		util.add("b");
		System.out.println("add a, b:      " + Pdu.dp.get("l"));
		System.out.println("getTime a:     " + util.getTime("a"));
		util.updataTime("a");
		System.out.println("updataTime a:  " + util.getTime("a"));

		// Group g1 names only 'a'. By the tests' expectations, the check should keep 'a', drop
		// 'b', and drop p1 because its destroy value is reboot.
		Pdu.dp.set("o.shikaobang.guangxi", JSON.parseObject("{public:{g1:{id:'a'}},"
				+ "private:{p1:{id:'p1',cat:'news',subcat:'s1',destroy:'reboot'},"
				+ "p2:{id:'p2',cat:'news',subcat:'s2',destroy:'never'},"
				+ "p3:{id:'p3',cat:'ads',subcat:'s2',destroy:'never'}}}"));
		System.out.println("pool o:        " + Pdu.dp.get("o"));
		util.checkPassivecmd();
		System.out.println("check, l:      " + Pdu.dp.get("l"));
		System.out.println("check, o:      " + Pdu.dp.get("o"));

		JSONArray privateArray = new JSONArray();
		privateArray.addAll(Pdu.dp.getJsonObject("o.shikaobang.guangxi.private").values());
		util.removePrivateInPdu("cat", "news", null, privateArray);
		System.out.println("cat news gone: " + Pdu.dp.get("o"));
		util.remove("a");
		System.out.println("remove a:      " + Pdu.dp.get("l"));
	}

}
