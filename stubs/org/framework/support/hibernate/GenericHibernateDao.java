package org.framework.support.hibernate;

import java.io.Serializable;
import java.util.List;
import java.util.function.Function;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.NativeQuery;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Stand-in for the in-house framework's Hibernate DAO (not available here). Each call joins the
 * caller's Spring transaction, or runs in one of its own when there is none.
 */
public class GenericHibernateDao {

	private SessionFactory sessionFactory;
	private TransactionTemplate transactionTemplate;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionTemplate = new TransactionTemplate(transactionManager);
	}

	private <R> R inSession(Function<Session, R> work) {
		return transactionTemplate.execute(status -> work.apply(sessionFactory.getCurrentSession()));
	}

	public Serializable save(Object entity) {
		return inSession(session -> session.save(entity));
	}

	public void saveOrUpdate(Object entity) {
		inSession(session -> {
			session.saveOrUpdate(entity);
			return null;
		});
	}

	public <T> T findById(Class<T> entityClass, Serializable id) {
		return inSession(session -> session.get(entityClass, id));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findBySql(Class<T> entityClass, String sql, Object[] params) {
		return inSession(session -> bind(session.createNativeQuery(sql, entityClass), params).list());
	}

	public int executeSql(String sql, Object[] params) {
		return inSession(session -> bind(session.createNativeQuery(sql), params).executeUpdate());
	}

	@SuppressWarnings("rawtypes")
	private static NativeQuery bind(NativeQuery query, Object[] params) {
		for (int i = 0; params != null && i < params.length; i++) {
			query.setParameter(i + 1, params[i]);
		}
		return query;
	}
}
