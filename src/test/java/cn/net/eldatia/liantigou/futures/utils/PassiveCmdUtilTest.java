/*
 * Unit tests for PassiveCmdUtil, run against the in-memory Pdu pool. Before each test, Pdu.dp is
 * replaced with an empty pool and the singleton is fetched again. Helpers seed JSON at a path,
 * read back the public command list, copy private items into an array for removal, and compare the
 * private keys that remain. The cases cover the empty list that check() writes, add, getTime,
 * updataTime and remove on the public list, the private removal modes, and pruning by
 * checkPassivecmd.
 */
package cn.net.eldatia.liantigou.futures.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

public class PassiveCmdUtilTest {
	private static final String PASSIVE_CMD_PATH = "l.shikaobang.guangxi.PassiveCmd";
	private static final String PRIVATE = "o.shikaobang.guangxi.private";

	private PassiveCmdUtil util;

	@Before
	public void setUp() {
		// The pool is fresh for every test, but getInstance returns the same object each time, so
		// only the stored data is reset.
		Pdu.dp = new Pdu();
		util = PassiveCmdUtil.getInstance();
	}

	private static void store(String path, String json) {
		Pdu.dp.set(path, JSON.parseObject(json));
	}

	private static JSONArray stored() {
		return Pdu.dp.getJsonArray(PASSIVE_CMD_PATH + ".public");
	}

	private void removePrivate(String destory, String cat, String subcat) {
		JSONArray privateArray = new JSONArray();
		// Private items are stored as an object keyed by id, while removePrivateInPdu takes an
		// array, so the values are copied into one.
		privateArray.addAll(Pdu.dp.getJsonObject(PRIVATE).values());
		util.removePrivateInPdu(destory, cat, subcat, privateArray);
	}

	private static void assertPrivate(String... ids) {
		// Comparing key sets ignores order, so only which items survived is checked.
		assertEquals(new HashSet<>(Arrays.asList(ids)), Pdu.dp.getJsonObject(PRIVATE).keySet());
	}

	@Test
	public void getInstanceSetsUpEmptyPublicList() {
		util.check();
		assertEquals("{\"public\":[]}", Pdu.dp.get(PASSIVE_CMD_PATH));
		assertSame(util, PassiveCmdUtil.getInstance());
	}

	@Test
	public void addAppendsIdWithTimeInSeconds() {
		long before = System.currentTimeMillis() / 1000;
		util.add("a");
		util.add("b");
		assertEquals(2, stored().size());
		assertEquals("b", stored().getJSONObject(1).getString("id"));
		long time = stored().getJSONObject(0).getLongValue("time");
		// Times are whole seconds, and the bounds on both sides allow the clock to tick during the
		// test.
		assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);
	}

	@Test
	public void getTimeReadsStoredTimeOrZero() {
		store(PASSIVE_CMD_PATH, "{public:[{id:'a',time:5},{id:'b',time:7}]}");
		assertEquals(7L, (long) util.getTime("b"));
		assertEquals(0L, (long) util.getTime("x"));
	}

	@Test
	public void updataTimeRefreshesOnlyThatId() {
		store(PASSIVE_CMD_PATH, "{public:[{id:'a',time:5},{id:'b',time:5}]}");
		util.updataTime("b");
		assertEquals(5L, (long) util.getTime("a"));
		// The refreshed time can be up to one second behind now. Since it started at 5, passing
		// this proves 'b' was refreshed.
		assertTrue(util.getTime("b") >= System.currentTimeMillis() / 1000 - 1);
	}

	@Test
	public void removeDropsFirstEntryWithId() {
		store(PASSIVE_CMD_PATH, "{public:[{id:'a',time:1},{id:'b',time:2},{id:'a',time:3}]}");
		util.remove("a");
		assertEquals(2, stored().size());
		// The remaining 'a' has time 3, which shows that only the first 'a' (time 1) was removed.
		assertEquals(3L, (long) util.getTime("a"));
	}

	@Test
	public void removePrivateInPduByCatOrSubcat() {
		store(PRIVATE, "{p1:{id:'p1',cat:'news',subcat:'s1'},p2:{id:'p2',cat:'news',subcat:'s2'},"
				+ "p3:{id:'p3',cat:'ads',subcat:'s2'}}");
		// In "all" mode nothing is removed here. The next call, in subcat mode, removes only p1.
		// The cat call removes p3 but not p2, although both have subcat s2.
		removePrivate("all", "news", "s2");
		assertPrivate("p1", "p2", "p3");
		removePrivate("subcat", "news", "s1");
		assertPrivate("p2", "p3");
		removePrivate("cat", "ads", "s2");
		assertPrivate("p2");
	}

	@Test
	public void checkPassivecmdDropsStaleAndRebootCommands() {
		// Neither 'b' entry is named by a group, so both go. 'a' and 'c' stay in their order.
		// Among the private items, only p1, whose destroy value is reboot, is removed.
		store(PASSIVE_CMD_PATH, "{public:[{id:'a',time:1},{id:'b',time:2},{id:'b',time:3},{id:'c',time:4}]}");
		store("o.shikaobang.guangxi.public", "{g1:{id:'a'},g2:{id:'c'}}");
		store(PRIVATE, "{p1:{id:'p1',destroy:'reboot'},p2:{id:'p2',destroy:'never'}}");
		util.checkPassivecmd();
		assertEquals("[{\"id\":\"a\",\"time\":1},{\"id\":\"c\",\"time\":4}]", stored().toString());
		assertPrivate("p2");
	}

	@Test
	public void checkPassivecmdWithoutPublicGroupsDropsAll() {
		// No o.shikaobang.guangxi.public is stored at all, so every public entry is expected to be
		// dropped.
		util.add("a");
		util.add("b");
		util.checkPassivecmd();
		assertEquals(0, stored().size());
	}
}
