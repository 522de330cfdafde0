/*
 * Settles pending game-transfer logs once the remote game API's outcome is known.
 * checkTransferDetail selects stale pending logs for one game center and asks the
 * BaseCheckTransfer whether the remote side handled each one. It then adjusts balance and frozen
 * balance through updateAcctSetting, logs frozen-balance changes and, for handled transfers, a
 * money entry. Finally it saves each log's new status.
 */
package com.api.util;

import com.api.base.BaseCheckTransfer;
import com.api.vo.TranslogStatus;
import com.yk.member.api.dg.vo.AcctBalanceBlockLog;
import com.yk.member.domain.AcctMoneylog;
import com.yk.member.domain.AcctSetting;
import com.yk.member.domain.AcctSettingPK;
import com.yk.member.domain.TransferLog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.framework.support.hibernate.GenericHibernateDao;
import org.framework.support.spring.SpringObjectFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * When called through a Spring proxy, each public method runs in a transaction that any exception
 * rolls back.
 */
@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
public class CheckTransfer {

	private static final Logger log = Logger.getLogger(CheckTransfer.class);
	public static SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** Last money log id handed out: ids follow the clock but never repeat within the same millisecond. */
	private static final AtomicLong lastMoneylogId = new AtomicLong();

	/**
	 * 修改资金信息
	 * 
	 * @param accountNo
	 *            账户
	 * @param balanceChange
	 *            余额变动
	 * @param balancelockChange
	 *            冻结变动
	 */
	public void updateAcctSetting(String transferId, String accountNo, BigDecimal balanceChange,
			BigDecimal balancelockChange) {
		// balance rises by balanceChange, and balance_lock (null treated as 0) falls by
		// balancelockChange; e.g. changes (30, 30) on balance 500 and lock 100 give 530 and 70.
		String sql = "update ACCT_SETTING set balance=balance+?,balance_lock=isnull(balance_lock,0)-? where accountno=? and currency=?";
		getGenericHibernateDao().executeSql(sql, new Object[] { balanceChange, balancelockChange, accountNo, "RMB" });
	}

	/**
	 * 同步查询转账日志表业务
	 */
	@Transactional(rollbackFor = Exception.class)
	public void checkTransferDetail(BaseCheckTransfer baseCheck) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.MINUTE, -5);
		// Formatting and then parsing drops the milliseconds, leaving a cutoff five minutes back,
		// to the second.
		Date d = format2.parse(format2.format(c.getTime()));
		// DATEDIFF > 0 keeps logs created in a minute before the cutoff's minute that are still at
		// status 0 and belong to this API's game center.
		String sql = "select * from TRANSFER_LOG where DATEDIFF (mi, createdate,?)  > ? and status = ? and gamecenter = ?";
		List<TransferLog> result = getGenericHibernateDao().findBySql(TransferLog.class, sql, new Object[] { d, 0, 0,
				baseCheck.getApiType() });

		for (TransferLog transferLog : result) {
			String account = transferLog.getAcctid();
			AcctSetting acctSetting = null;
			BigDecimal amout = null;
			if (!baseCheck.doCheck(transferLog)) {
				log.info("apiserver does not handle transfer >> " + transferLog.getId());
				// The remote side did not handle it: for any type except "W", the amount moves
				// from balance_lock back into balance and the release is logged.
				if (!transferLog.getType().equals("W")) {
					// Read before the update, so balanceLock is the pre-change value; e.g. lock
					// 100 and amount 30 log before 100 and after 70.
					acctSetting = getGenericHibernateDao().findById(AcctSetting.class,
							new AcctSettingPK(account, "RMB"));
					amout = transferLog.getAmount();
					updateAcctSetting("", transferLog.getAcctid(), amout, amout);
					addBalanceLockRecord(account, acctSetting.getBalanceLock(), amout,
							acctSetting.getBalanceLock().subtract(amout), account, "CD", transferLog.getId(),
							getGenericHibernateDao());
				}
				transferLog.setStatus(TranslogStatus.UNUSED);
			} else {
				log.info("apiserver handle transfer >> " + transferLog.getId() + ",apiclient does not handle transfer");
				acctSetting = getGenericHibernateDao().findById(AcctSetting.class,
						new AcctSettingPK(transferLog.getAcctid(), "RMB"));
				BigDecimal beforBalace = acctSetting.getBalance();
				String flag = "";
				// "W" adds the amount to balance only; other types only reduce balance_lock by it
				// and log that release.
				if (transferLog.getType().equals("W")) {
					flag = baseCheck.getApiWithdrawFlag();
					updateAcctSetting("", transferLog.getAcctid(), transferLog.getAmount(), BigDecimal.ZERO);
				} else {
					flag = baseCheck.getApiDepositFlag();
					acctSetting = getGenericHibernateDao().findById(AcctSetting.class,
							new AcctSettingPK(account, "RMB"));
					amout = transferLog.getAmount();
					updateAcctSetting("", transferLog.getAcctid(), BigDecimal.ZERO, transferLog.getAmount());
					addBalanceLockRecord(account, acctSetting.getBalanceLock(), amout,
							acctSetting.getBalanceLock().subtract(amout), account, "CD", transferLog.getId(),
							getGenericHibernateDao());
				}
				// beforBalace was read before any update, and inserAcctMoneylog derives the before
				// and after cash from it.
				inserAcctMoneylog(transferLog.getAcctid(), transferLog.getAmount(), flag, beforBalace,
						transferLog.getId(), baseCheck);
				transferLog.setStatus(TranslogStatus.UPDATE);
			}
			// After the status is set to UNUSED or UPDATE, the log no longer matches the status =
			// 0 filter on later runs.
			getGenericHibernateDao().saveOrUpdate(transferLog);
		}
	}

	/**
	 * Saves one frozen-balance entry with caller-computed before, change and after values;
	 * cashOrderId goes into remark to tie the entry to its transfer.
	 */
	public void addBalanceLockRecord(String accountNo, BigDecimal balance_before, BigDecimal balance,
			BigDecimal balance_after, String operator, String operatorType, String cashOrderId,
			GenericHibernateDao genericHibernateDao) {
		AcctBalanceBlockLog lockLog = new AcctBalanceBlockLog();
		lockLog.setAcctid(accountNo);
		lockLog.setBalance(balance);
		lockLog.setBalanceBefore(balance_before);
		lockLog.setBalanceAfter(balance_after);
		lockLog.setCreatetime(new Date());
		lockLog.setOperator(operator);
		lockLog.setOperatorType(operatorType);
		lockLog.setRemark(cashOrderId);
		genericHibernateDao.save(lockLog);
	}

	protected void inserAcctMoneylog(String accountNumber, BigDecimal amount, String moneyType, BigDecimal balace,
			String cashOrderId, BaseCheckTransfer baseCheckTransfer) {
		AcctMoneylog moneylog = new AcctMoneylog();
		// e.g. two calls in millisecond 1000 get ids 1000 and 1001; updateAndGet retries on
		// contention, so concurrent callers in this JVM also get distinct ids.
		moneylog.setId(lastMoneylogId.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())));
		moneylog.setAccountno(accountNumber);
		moneylog.setOperid(accountNumber);
		moneylog.setCurrency("RMB");
		moneylog.setMoneyAmount(amount);
		moneylog.setLogTime(new Date());
		moneylog.setMoneyType(moneyType);
		moneylog.setIp("0.0.0.0");
		moneylog.setCashOrderid(cashOrderId);
		moneylog.setGameCenter(baseCheckTransfer.getApiType());
		// With balance 500 and amount 30, the deposit flag records 530 then 500 and the withdraw
		// flag records 500 then 530; any other flag leaves both unset.
		if (moneyType.equals(baseCheckTransfer.getApiDepositFlag())) {
			moneylog.setBeforeCash(balace.add(amount));
			moneylog.setAfterCash(balace);
		} else if (moneyType.equals(baseCheckTransfer.getApiWithdrawFlag())) {
			moneylog.setBeforeCash(balace);
			moneylog.setAfterCash(balace.add(amount));
		}
		getGenericHibernateDao().save(moneylog);
	}

	public GenericHibernateDao getGenericHibernateDao() {
		// Fetched from the Spring context on each call rather than injected.
		return (GenericHibernateDao) SpringObjectFactory.getBean("genericHibernateDao");
	}
}
