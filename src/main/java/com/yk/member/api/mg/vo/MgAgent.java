/*
 * Maps an agent account in MG_AGENT, keyed by account number; SoapClientManagerTest stores an
 * agent here so that re-authentication can find its password.
 */
package com.yk.member.api.mg.vo;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 代理商账号
 */
@Entity
@Table(name = "MG_AGENT")
public class MgAgent {

	@Id
	private String mgAccountNo;
	private String pwd;

	public String getMgAccountNo() {
		return mgAccountNo;
	}

	public void setMgAccountNo(String mgAccountNo) {
		this.mgAccountNo = mgAccountNo;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
