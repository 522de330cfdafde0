/*
 * Composite key of AcctSetting, made of the account number and the currency.
 */
package com.yk.member.domain;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * 账户资金主键: 账户 + 币种
 */
@Embeddable
public class AcctSettingPK implements Serializable {

	private static final long serialVersionUID = 1L;
	private String accountno;
	private String currency;

	/**
	 * JPA needs a no-argument constructor to build the embedded key.
	 */
	public AcctSettingPK() {
	}

	public AcctSettingPK(String accountno, String currency) {
		this.accountno = accountno;
		this.currency = currency;
	}

	/**
	 * Both fields take part in equality and in the hash, and both compare nulls safely, so two
	 * keys with the same account and currency match.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AcctSettingPK)) {
			return false;
		}
		AcctSettingPK pk = (AcctSettingPK) o;
		return Objects.equals(accountno, pk.accountno) && Objects.equals(currency, pk.currency);
	}

	@Override
	public int hashCode() {
		return Objects.hash(accountno, currency);
	}
}
