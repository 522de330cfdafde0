/*
 * Runs one-time data initialisation after Spring publishes an application event. The first event
 * received calls doInit, and a static flag turns every later event into a no-op.
 */
package com.api.util;

import org.apache.log4j.Logger;
import org.framework.support.hibernate.GenericHibernateDao;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 初始化spring之后，执行初始化数据操作
 * 
 */
public class AppInitCompleteListener implements ApplicationListener {

	private static final Logger log = Logger.getLogger(AppInitCompleteListener.class);
	private static boolean isStart = false;
	private GenericHibernateDao genericHibernateDao;

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (isStart) {
			return;
		}
		// The flag is set before doInit runs, so an event that arrives during or after
		// initialisation returns at once.
		isStart = true;
		doInit();
	}

	public void doInit() {

	}

	public GenericHibernateDao getGenericHibernateDao() {
		return genericHibernateDao;
	}

	public void setGenericHibernateDao(GenericHibernateDao genericHibernateDao) {
		this.genericHibernateDao = genericHibernateDao;
	}
}
