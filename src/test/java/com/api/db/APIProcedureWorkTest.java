/*
 * Runs APIProcedureWork against an in-memory H2 database in SQL Server mode, where a Java static
 * method is registered as the procedure DOUBLE_IT. The subclass binds the input and reads the
 * outcome that the base class passes to readResult. The test checks the result, that the statement
 * is closed after execute, and that a SQL error is rethrown.
 */
package com.api.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

public class APIProcedureWorkTest {

	/**
	 * This is the body of DOUBLE_IT. H2 calls it through the alias, so it must stay public and
	 * static.
	 */
	public static int doubleIt(int value) {
		return value * 2;
	}

	/** 绑定一个入参, 读回过程的结果 */
	static class DoubleWork extends APIProcedureWork {
		int result;
		CallableStatement statement;

		DoubleWork(String procedure) {
			super(procedure);
		}

		@Override
		protected int setParams(CallableStatement call) throws SQLException {
			call.setInt(1, 21);
			return 2;
		}

		@Override
		protected void readResult(Boolean hasResult, ResultSet rs, CallableStatement cst, int index) {
			try {
				assertEquals(2, index);
				assertTrue(hasResult && rs.next());
				result = rs.getInt(1);
				// Kept so the test can check, after execute returns, that the base class closed
				// it.
				statement = cst;
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void callsProcedureAndClosesStatement() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:proc;MODE=MSSQLServer")) {
			connection.createStatement().execute(
					"CREATE ALIAS DOUBLE_IT FOR 'com.api.db.APIProcedureWorkTest.doubleIt'");
			DoubleWork work = new DoubleWork("{call DOUBLE_IT(?)}");
			work.execute(connection);
			assertEquals(42, work.result);
			assertTrue(work.statement.isClosed());

			try {
				// An unknown procedure must come out as an SQLException and not be swallowed.
				new DoubleWork("{call NO_SUCH_PROC(?)}").execute(connection);
				fail("SQL error must reach the caller");
			} catch (SQLException expected) {
			}
		}
	}
}
