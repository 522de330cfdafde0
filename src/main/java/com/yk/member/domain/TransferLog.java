/*
 * Maps one transfer between a member account and a game interface in TRANSFER_LOG, with an id set
 * by the caller. It is serializable because DepositLogPersistBeanTest writes these objects to
 * .failed.log files that the bean reads back and saves.
 */
package com.yk.member.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 转账日志
 */
@Entity
@Table(name = "TRANSFER_LOG")
public class TransferLog implements Serializable {

	private static final long serialVersionUID = 1L;
	@Id
	private String id;
	private String acctid;
	/** W 为取款, 其余为存款 */
	private String type;
	private BigDecimal amount;
	/** 见 com.api.vo.TranslogStatus */
	private String status;
	/**
	 * CheckTransferTest expects transfers created within the last five minutes to be skipped,
	 * which is why the tests back-date this field.
	 */
	private Date createdate;
	/** 接口类型 */
	private String gamecenter;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAcctid() {
		return acctid;
	}

	public void setAcctid(String acctid) {
		this.acctid = acctid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}

	public void setGamecenter(String gamecenter) {
		this.gamecenter = gamecenter;
	}
}
