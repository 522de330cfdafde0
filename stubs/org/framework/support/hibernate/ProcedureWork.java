package org.framework.support.hibernate;

import org.hibernate.jdbc.Work;

/**
 * Stand-in for the in-house framework's procedure call base (not available here): a Hibernate
 * Work built with the procedure it calls, which subclasses keep.
 */
public abstract class ProcedureWork implements Work {

	protected ProcedureWork(String procedure) {
	}
}
