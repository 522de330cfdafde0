/*
 * Runs the flow by hand. It boots the context, seeds a funds row for account demo and saves a
 * pending deposit through DepositLogPersistBean. It then reconciles with a check that reports
 * every transfer as taken and prints the stored status.
 */
package com.api;

import com.api.base.BaseCheckTransfer;
import com.api.base.DepositLogPersistBean;
import com.api.util.CheckTransfer;
import com.yk.member.domain.TransferLog;

import java.math.BigDecimal;
import java.util.Date;

import org.framework.support.hibernate.GenericHibernateDao;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * README 示例: 启动上下文, 记录一笔存款日志, 对账一次, 打印转账状态
 */
public class Example {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		GenericHibernateDao dao = context.getBean(GenericHibernateDao.class);
		// Seeds a balance of 100 with 20 frozen. By the rules CheckTransferTest checks, the taken
		// deposit of 20 releases the 20 that is frozen.
		dao.executeSql("insert into ACCT_SETTING(accountno,currency,balance,balance_lock) values(?,?,?,?)",
				new Object[] { "demo", "RMB", 100, 20 });

		TransferLog log = new TransferLog();
		log.setId("T1");
		log.setAcctid("demo");
		log.setType("D");
		log.setAmount(new BigDecimal(20));
		log.setStatus("0");
		// Created ten minutes ago, so it is past the five-minute window and the pass picks it up.
		log.setCreatedate(new Date(System.currentTimeMillis() - 10 * 60 * 1000));
		// Matches getApiType below, so this check selects the transfer.
		log.setGamecenter("DEMO");
		context.getBean(DepositLogPersistBean.class).addTicket(log);

		// doCheck answers true for everything, so T1 counts as taken and its printed status is
		// expected to be 2.
		context.getBean(CheckTransfer.class).checkTransferDetail(new BaseCheckTransfer() {
			public boolean doCheck(TransferLog transferLog) {
				return true;
			}

			public String getApiType() {
				return "DEMO";
			}

			public String getApiWithdrawFlag() {
				return "DEMO_W";
			}

			public String getApiDepositFlag() {
				return "DEMO_D";
			}
		});
		System.out.println("transfer T1 status: " + dao.findById(TransferLog.class, "T1").getStatus());
		context.close();
	}
}
