/*
 * Runs a stored procedure call on a JDBC connection as a template: subclasses bind parameters in
 * setParams and read outputs in readResult. execute prepares the call string, binds, executes, and
 * hands over any result set, closing both in finally. SQL errors are logged with the call string
 * and rethrown.
 */
package com.api.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.framework.support.hibernate.ProcedureWork;
import org.springframework.jdbc.support.JdbcUtils;

public abstract class APIProcedureWork extends ProcedureWork {
	
	private static final Log logger = LogFactory.getLog(APIProcedureWork.class);
	private String apiProcedure;

	protected APIProcedureWork(String procedure) {
		super(procedure);
		// execute prepares the call from this field, so a later setApiProcedure changes what is
		// called.
		setApiProcedure(procedure);
	}

	@Override
	public void execute(Connection connection) throws SQLException {
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try {
			cstmt = connection.prepareCall(getApiProcedure());
			// The index setParams returns reaches readResult unchanged, so both sides must agree
			// on its meaning.
			int index = setParams(cstmt);
			boolean hasResult = cstmt.execute();
			// rs stays null when execute reports an update count, so readResult must check
			// hasResult before using it.
			if (hasResult) {
				rs = cstmt.getResultSet();
			}
			readResult(hasResult, rs, cstmt, index);
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("exception occured during call procedure: "
						+ getApiProcedure());
			}
			throw e;
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(cstmt);
		}
	}
	
	/**
	 * 读取返回结果
	 * @param hasResult
	 * @param rs
	 * @param cst
	 * @param index
	 */
	protected abstract void readResult(Boolean hasResult,ResultSet rs,CallableStatement cst,int index);

	/**
	 * 读取返回结果
	 * @param rs
	 * @param cst
	 * @param index
	 */
	protected void readResult(ResultSet rs,CallableStatement cst,int index) throws SQLException{
		
	}
	
	/**
	 * 设置参数
	 * @param call
	 * @return
	 * @throws SQLException
	 */
	protected abstract int setParams(CallableStatement call) throws SQLException;
	
	public String getApiProcedure() {
		return apiProcedure;
	}

	public void setApiProcedure(String apiProcedure) {
		this.apiProcedure = apiProcedure;
	}
}
