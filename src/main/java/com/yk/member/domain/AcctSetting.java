/*
 * Maps an account's funds in one currency from ACCT_SETTING: the balance and the frozen part,
 * keyed by account and currency together.
 */
package com.yk.member.domain;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 账户资金: 余额与冻结金额
 */
@Entity
@Table(name = "ACCT_SETTING")
public class AcctSetting {

	@EmbeddedId
	private AcctSettingPK id;
	private BigDecimal balance;
	/**
	 * The column name differs from the field name, so it is mapped explicitly.
	 */
	@Column(name = "balance_lock")
	private BigDecimal balanceLock;

	public BigDecimal getBalance() {
		return balance;
	}

	public BigDecimal getBalanceLock() {
		return balanceLock;
	}
}
