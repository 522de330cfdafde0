/*
 * Saves or updates a TransferLog through the Hibernate DAO, logging the account id first.
 */
package com.api.base;

import com.yk.member.domain.TransferLog;

import org.apache.log4j.Logger;
import org.framework.support.hibernate.GenericHibernateDao;

/**
 * 持久化
 *
 */
public class DepositLogPersistTxManager {
    
    private static final Logger logger = Logger.getLogger(DepositLogPersistTxManager.class);
    
    private GenericHibernateDao genericHibernateDao;
    
    public void setGenericHibernateDao(GenericHibernateDao genericHibernateDao) {
        this.genericHibernateDao = genericHibernateDao;
    }
    
    /**
     * log must not be null, since its account id is read before the save.
     */
    public void perstist(TransferLog log) {
        logger.info("start to persist ,  page id: "+log.getAcctid());
        genericHibernateDao.saveOrUpdate(log);
    }

}
