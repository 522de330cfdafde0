package com.api.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.yk.member.domain.TransferLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.FileSystemUtils;

public class DepositLogPersistBeanTest {

	private static final File DIR = new File(System.getProperty("deposit.logRoot"), "api/depositLog");
	private static ClassPathXmlApplicationContext context;
	private static DepositLogPersistBean<TransferLog> bean;
	private static JdbcTemplate jdbc;

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void start() throws Exception {
		FileSystemUtils.deleteRecursively(DIR);
		DIR.mkdirs();
		store(log("boot"), "1.failed.log");
		// 没有主键, 启动时再次入库失败
		store(log(null), "2.failed.log");
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		bean = context.getBean(DepositLogPersistBean.class);
		jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
	}

	private static TransferLog log(String id) {
		TransferLog log = new TransferLog();
		log.setId(id);
		log.setAcctid("acct");
		log.setType("D");
		log.setAmount(BigDecimal.TEN);
		log.setStatus("0");
		return log;
	}

	private static void store(TransferLog log, String name) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(DIR, name)))) {
			out.writeObject(log);
		}
	}

	private static int rows(String id) {
		return jdbc.queryForObject("select count(*) from TRANSFER_LOG where id=?", Integer.class, id);
	}

	@Test
	public void recoversFailedLogsAtStart() {
		assertEquals(1, rows("boot"));
		assertArrayEquals(new String[0], DIR.list());
	}

	@Test
	public void addTicketSavesRowAndDeletesFile() throws Exception {
		bean.addTicket(log("ticket"));
		assertEquals(1, rows("ticket"));
		assertArrayEquals(new String[0], DIR.list());
	}

	@Test
	public void failedSaveIsKeptThenRescanned() throws Exception {
		try {
			bean.addTicket(log(null));
			fail("a failed save must reach the caller");
		} catch (Exception expected) {
		}
		String[] left = DIR.list();
		assertEquals(1, left.length);
		assertTrue(left[0].endsWith(".failed.log"));

		store(log("rescan"), "3.failed.log");
		bean.saveLogDb();
		assertEquals(1, rows("rescan"));
		assertArrayEquals(new String[0], DIR.list());
	}

	@Test
	public void txManagerPersistsLog() {
		context.getBean(DepositLogPersistTxManager.class).perstist(log("tx"));
		assertEquals(1, rows("tx"));
	}
}
