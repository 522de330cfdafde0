/*
 * Maps one row of ACCT_MONEYLOG, a log of one change to an account's cash. It has setters only,
 * and its id has no generator, so setId must supply a unique value before saving.
 */
package com.yk.member.domain;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 账户资金变动日志
 */
@Entity
@Table(name = "ACCT_MONEYLOG")
public class AcctMoneylog {

	@Id
	private Long id;
	private String accountno;
	private String operid;
	private String currency;
	private BigDecimal moneyAmount;
	private Date logTime;
	private String moneyType;
	private String ip;
	/**
	 * In CheckTransferTest this holds the transfer id, and moneyType holds the interface's deposit
	 * or withdraw flag.
	 */
	private String cashOrderid;
	private String gameCenter;
	/**
	 * Cash before and after the change: a taken withdrawal of 40 on a balance of 100 is logged as
	 * 100.00 to 140.00, and a taken deposit of 30 as 130.00 to 100.00.
	 */
	private BigDecimal beforeCash;
	private BigDecimal afterCash;

	public void setId(Long id) {
		this.id = id;
	}

	public void setAccountno(String accountno) {
		this.accountno = accountno;
	}

	public void setOperid(String operid) {
		this.operid = operid;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setMoneyAmount(BigDecimal moneyAmount) {
		this.moneyAmount = moneyAmount;
	}

	public void setLogTime(Date logTime) {
		this.logTime = logTime;
	}

	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setCashOrderid(String cashOrderid) {
		this.cashOrderid = cashOrderid;
	}

	public void setGameCenter(String gameCenter) {
		this.gameCenter = gameCenter;
	}

	public void setBeforeCash(BigDecimal beforeCash) {
		this.beforeCash = beforeCash;
	}

	public void setAfterCash(BigDecimal afterCash) {
		this.afterCash = afterCash;
	}
}
