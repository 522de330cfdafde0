package com.api.base;

import com.yk.member.domain.TransferLog;

/**
 * 对接api 转账确认业务
 *
 */
public interface BaseCheckTransfer {
	
	/**
	 * 执行转账确认
	 * @param transferLog
	 * @return
	 * @throws Exception
	 */
	public boolean doCheck(TransferLog transferLog)throws Exception ;
	/**
	 * Accessors for the API type and its withdraw and deposit flag strings.
	 */
	public String getApiType() ;
	public String getApiWithdrawFlag() ;
	public String getApiDepositFlag() ;
}
