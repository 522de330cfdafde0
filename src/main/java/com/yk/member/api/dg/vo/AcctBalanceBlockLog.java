/*
 * Maps one row of ACCT_BALANCE_BLOCK_LOG, a record of one change to an account's frozen amount. It
 * has setters only, so callers fill it and hand it to persistence, and the database identity
 * column assigns the id on insert.
 */
package com.yk.member.api.dg.vo;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 冻结金额变动记录
 */
@Entity
@Table(name = "ACCT_BALANCE_BLOCK_LOG")
public class AcctBalanceBlockLog {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	private String acctid;
	private BigDecimal balance;
	/**
	 * Frozen amount before and after the change; in CheckTransferTest a refunded deposit of 10 is
	 * logged as 50.00 to 40.00 with operatorType CD.
	 */
	private BigDecimal balanceBefore;
	private BigDecimal balanceAfter;
	private Date createtime;
	private String operator;
	private String operatorType;
	/**
	 * CheckTransferTest finds these rows by a remark equal to the transfer id.
	 */
	private String remark;

	public void setAcctid(String acctid) {
		this.acctid = acctid;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public void setBalanceBefore(BigDecimal balanceBefore) {
		this.balanceBefore = balanceBefore;
	}

	public void setBalanceAfter(BigDecimal balanceAfter) {
		this.balanceAfter = balanceAfter;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setOperatorType(String operatorType) {
		this.operatorType = operatorType;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
