/*
 * Checks how DepositLogPersistBean saves transfer logs through files. Before the context starts,
 * two serialized logs are written to the log folder as .failed.log files: one that can be saved
 * and one whose null id makes saving fail. Startup scans the folder, saves what it can and keeps
 * the failures for a later scan. addTicket either saves a row and removes its file, or keeps a
 * .failed.log file and rethrows. The tests share the static context and folder, so any test that
 * leaves files deletes them again.
 */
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.FileSystemUtils;

public class DepositLogPersistBeanTest {

	/**
	 * This is the folder the bean is expected to scan, under the deposit.logRoot system property.
	 */
	private static final File DIR = new File(System.getProperty("deposit.logRoot"), "api/depositLog");
	private static ClassPathXmlApplicationContext context;
	private static DepositLogPersistBean<TransferLog> bean;
	private static JdbcTemplate jdbc;
	private static String[] leftAtStart;

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void start() throws Exception {
		// Starts from an empty folder so that files from earlier runs don't change the counts
		// below.
		FileSystemUtils.deleteRecursively(DIR);
		DIR.mkdirs();
		store(log("boot"), "1.failed.log");
		// 没有主键, 启动时再次入库失败
		store(log(null), "2.failed.log");
		// Building the context runs the startup scan, so both files must already be in place.
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		bean = context.getBean(DepositLogPersistBean.class);
		jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
		// The snapshot taken right after startup serves recoversFailedLogsAtStart. The file that
		// was kept is deleted next, so later tests start with an empty folder.
		leftAtStart = DIR.list();
		new File(DIR, "2.failed.log").delete();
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

	/**
	 * Writes the log with Java serialization, the form the bean reads back from .failed.log files.
	 */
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
		// 再次失败的记录保留, 等下次扫描
		assertArrayEquals(new String[] { "2.failed.log" }, leftAtStart);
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
			// The null id makes the save fail, and the exception has to reach the caller.
			bean.addTicket(log(null));
			fail("a failed save must reach the caller");
		} catch (Exception expected) {
		}
		String[] left = DIR.list();
		assertEquals(1, left.length);
		assertTrue(left[0].endsWith(".failed.log"));

		// A file dropped after startup is saved by an explicit saveLogDb call. The earlier failure
		// still fails, so the folder ends up exactly as it was before the drop.
		store(log("rescan"), "3.failed.log");
		bean.saveLogDb();
		assertEquals(1, rows("rescan"));
		assertArrayEquals(left, DIR.list());
		new File(DIR, left[0]).delete();
	}

	@Test
	public void concurrentFailedSavesKeepOneFileEach() throws Exception {
		// 同时入库失败的记录各留一个文件, 互不覆盖
		int before = DIR.list().length;
		ExecutorService pool = Executors.newFixedThreadPool(8);
		// The barrier releases all eight threads together, so the failing saves overlap in time.
		CyclicBarrier barrier = new CyclicBarrier(8);
		List<Future<?>> calls = new ArrayList<Future<?>>();
		for (int i = 0; i < 8; i++) {
			calls.add(pool.submit(() -> {
				barrier.await();
				try {
					bean.addTicket(log(null));
				} catch (Exception expected) {
				}
				return null;
			}));
		}
		for (Future<?> call : calls) {
			call.get();
		}
		pool.shutdown();
		// Eight failures must leave eight new files, so the file names have to differ even for
		// concurrent calls.
		assertEquals(before + 8, DIR.list().length);
		for (File f : DIR.listFiles()) {
			f.delete();
		}
	}

	@Test
	public void txManagerPersistsLog() {
		// The transaction manager path must also commit the row.
		context.getBean(DepositLogPersistTxManager.class).perstist(log("tx"));
		assertEquals(1, rows("tx"));
	}
}
