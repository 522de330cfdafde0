/*
 * Starts one Spring context from applicationContext.xml for the whole class and checks how it is
 * wired: the convention bean locator, the XA pool data source behind the Hibernate session
 * factory, and the init listener. The context is built without a refresh, so a counting
 * AppInitCompleteListener can be added first. The tests then rely on the count that the refresh
 * left.
 */
package com.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.api.base.APISpringConventionBeanLocator;
import com.api.db.APIStandardXADataSource;
import com.api.db.APIStandardXAPoolDataSource;
import com.api.util.AppInitCompleteListener;

import java.sql.Connection;

import org.hibernate.SessionFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.PayloadApplicationEvent;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.orm.hibernate5.SessionFactoryUtils;

public class ContextWiringTest {

	private static ClassPathXmlApplicationContext context;
	/**
	 * Counts doInit calls on the listener added in start. It is static because that anonymous
	 * listener writes to it.
	 */
	private static int inits;

	@BeforeClass
	public static void start() {
		// Passing false holds back the refresh, so the listener below is registered before any
		// startup event is published.
		context = new ClassPathXmlApplicationContext(new String[] { "applicationContext.xml" }, false);
		context.addApplicationListener(new AppInitCompleteListener() {
			@Override
			public void doInit() {
				inits++;
			}
		});
		context.refresh();
	}

	@Test
	public void locatorFormatsBeanName() {
		APISpringConventionBeanLocator locator = context.getBean(APISpringConventionBeanLocator.class);
		assertSame(context.getBean("dataSource"), locator.getBean("dataSource"));
		// From here on the locator applies this format, so "xa" resolves to xaDataSource. This
		// test leaves the shared locator changed.
		locator.setNameFormat("%sDataSource");
		assertSame(context.getBean("xaDataSource"), locator.getBean("xa"));
	}

	@Test
	public void encryptedPasswordDataSourcesServeTheContext() throws Exception {
		APIStandardXAPoolDataSource pool = context.getBean(APIStandardXAPoolDataSource.class);
		APIStandardXADataSource xa = context.getBean(APIStandardXADataSource.class);
		assertSame(xa, pool.getDataSource());
		assertSame(pool, SessionFactoryUtils.getDataSource(context.getBean(SessionFactory.class)));
		// 解密失败: 配置的密文不会成为密码
		assertNull(pool.getPassword());
		assertNull(xa.getPassword());
		// A connection still opens with the null password, and it reaches the H2 database.
		try (Connection connection = pool.getConnection()) {
			assertEquals("H2", connection.getMetaData().getDatabaseProductName());
		}
	}

	@Test
	public void initRunsOnFirstEventOnly() {
		// A later event must not run doInit again, so the count stays at the one from the refresh.
		context.publishEvent(new PayloadApplicationEvent<>(context, "later"));
		assertEquals(1, inits);
		// getBeansOfType sees only beans, so this counts the listener defined in the XML and not
		// the one added in start.
		assertEquals(1, context.getBeansOfType(AppInitCompleteListener.class).size());
	}
}
