/*
 * Tests the reconciliation pass of CheckTransfer against the database of applicationContext.xml.
 * Each transfer call seeds a funds row with balance 100 and 50 frozen, plus a pending transfer
 * with status 0 and a back-dated creation time. An ApiCheck then tells the pass which transfers
 * the interface took. The assertions read back the status, the funds, the frozen-amount log and
 * the money log. Each test uses its own accounts and API type, so rows left by other tests in the
 * shared database are not selected.
 */
package com.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.api.base.BaseCheckTransfer;
import com.yk.member.domain.TransferLog;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class CheckTransferTest {

	private static ClassPathXmlApplicationContext context;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
	}

	/** 接口已处理的转账单号列表之外的都视为未处理; failAt 为第几次确认时抛出异常 */
	static class ApiCheck implements BaseCheckTransfer {
		final String apiType;
		final List<String> taken;
		final int failAt;
		/**
		 * Counts doCheck calls from 1, so failAt 2 throws on the second check and failAt 0 never
		 * throws.
		 */
		int calls;

		ApiCheck(String apiType, int failAt, String... taken) {
			this.apiType = apiType;
			this.failAt = failAt;
			this.taken = Arrays.asList(taken);
		}

		/**
		 * Throws on the failAt-th call, before the lookup; otherwise it answers whether the id is
		 * in the taken list.
		 */
		public boolean doCheck(TransferLog transferLog) throws Exception {
			if (++calls == failAt) {
				throw new Exception("api down");
			}
			return taken.contains(transferLog.getId());
		}

		public String getApiType() {
			return apiType;
		}

		public String getApiWithdrawFlag() {
			return "API_W";
		}

		public String getApiDepositFlag() {
			return "API_D";
		}
	}

	/**
	 * Each call also inserts an ACCT_SETTING row keyed by acct and RMB, so every transfer needs a
	 * new account. Minutes are converted with a long factor.
	 */
	private static void transfer(String id, String acct, String type, int amount, int minutesAgo, String api) {
		jdbc.update("insert into ACCT_SETTING(accountno,currency,balance,balance_lock) values(?,'RMB',100,50)", acct);
		jdbc.update("insert into TRANSFER_LOG(id,acctid,type,amount,status,createdate,gamecenter) values(?,?,?,?,'0',?,?)",
				id, acct, type, amount, new Timestamp(System.currentTimeMillis() - minutesAgo * 60000L), api);
	}

	private static void assertRow(String id, String status, int balance, int lock) {
		assertEquals(id, status, jdbc.queryForObject("select status from TRANSFER_LOG where id=?", String.class, id));
		Map<String, Object> acct = jdbc.queryForMap(
				"select balance,balance_lock from ACCT_SETTING a join TRANSFER_LOG t on a.accountno=t.acctid where t.id=?", id);
		// compareTo ignores scale, so 110 matches a stored 110.00.
		assertEquals(id, 0, new BigDecimal(balance).compareTo((BigDecimal) acct.get("balance")));
		assertEquals(id, 0, new BigDecimal(lock).compareTo((BigDecimal) acct.get("balance_lock")));
	}

	private static String lockRecord(String id) {
		// Renders each frozen-amount log row of the transfer as before>after:operatorType, for
		// example [50.00>40.00:CD].
		return jdbc.queryForList("select balanceBefore||'>'||balanceAfter||':'||operatorType"
				+ " from ACCT_BALANCE_BLOCK_LOG where remark=?", String.class, id).toString();
	}

	private static String moneyLog(String id) {
		return jdbc.queryForList("select beforeCash||'>'||afterCash||':'||moneyType"
				+ " from ACCT_MONEYLOG where cashOrderid=?", String.class, id).toString();
	}

	@Test
	public void reconcilesPendingTransfersOfItsApi() throws Exception {
		// The worked numbers are as follows. The refund deposit of 10 was not taken, so it goes
		// back to the balance (100 to 110) and leaves the frozen amount (50 to 40). The taken
		// deposit only releases 30 (50 to 20). The taken withdraw adds 40 to the balance (100 to
		// 140).
		transfer("refund", "a1", "D", 10, 10, "MG");
		transfer("lostW", "a2", "W", 20, 10, "MG");
		transfer("deposit", "a3", "D", 30, 10, "MG");
		transfer("withdraw", "a4", "W", 40, 10, "MG");
		// otherApi has the right age but another API type; recent has the right API but is only
		// one minute old.
		transfer("otherApi", "a5", "D", 10, 10, "PT");
		transfer("recent", "a6", "D", 10, 1, "MG");

		// failAt 0 never throws, and only deposit and withdraw count as taken.
		context.getBean(CheckTransfer.class).checkTransferDetail(new ApiCheck("MG", 0, "deposit", "withdraw"));

		// 接口未处理: 非W退回余额并解冻, W不变; 状态 3
		assertRow("refund", "3", 110, 40);
		assertEquals("[50.00>40.00:CD]", lockRecord("refund"));
		assertRow("lostW", "3", 100, 50);
		assertEquals("[]", lockRecord("lostW"));
		// 接口已处理: 存款解冻, 取款加余额; 资金日志记录前后余额; 状态 2
		assertRow("deposit", "2", 100, 20);
		assertEquals("[50.00>20.00:CD]", lockRecord("deposit"));
		// 130 is the balance of 100 plus the 30 deposited, and 100 is the balance after.
		assertEquals("[130.00>100.00:API_D]", moneyLog("deposit"));
		assertRow("withdraw", "2", 140, 50);
		assertEquals("[100.00>140.00:API_W]", moneyLog("withdraw"));
		// 其他接口和 5 分钟内的不处理
		assertRow("otherApi", "0", 100, 50);
		assertRow("recent", "0", 100, 50);
	}

	@Test
	public void manyTakenTransfersInOnePassEachGetAMoneyLog() throws Exception {
		// 足够多的确认, 使其中几笔落在同一毫秒
		String[] ids = new String[300];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = "many" + i;
			transfer(ids[i], "c" + i, "W", 10, 10, "MANY");
		}
		// Every transfer is taken, so the pass must store 300 money log rows without any id clash.
		context.getBean(CheckTransfer.class).checkTransferDetail(new ApiCheck("MANY", 0, ids));
		assertEquals(ids.length, (int) jdbc.queryForObject("select count(*) from ACCT_MONEYLOG where gameCenter='MANY'", Integer.class));
	}

	@Test
	public void failingPassRollsBackEveryRow() throws Exception {
		transfer("rb1", "b1", "D", 10, 10, "RB");
		transfer("rb2", "b2", "D", 10, 10, "RB");
		try {
			// The second doCheck call throws, after the first transfer has been judged.
			context.getBean(CheckTransfer.class).checkTransferDetail(new ApiCheck("RB", 2));
			fail("the pass must fail");
		} catch (Exception expected) {
		}
		// Both transfers keep status 0 and the seeded funds, so the changes for the first transfer
		// were rolled back with the rest.
		assertRow("rb1", "0", 100, 50);
		assertRow("rb2", "0", 100, 50);
		assertEquals("[]", lockRecord("rb1"));
	}
}
