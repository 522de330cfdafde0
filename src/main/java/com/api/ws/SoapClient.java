/*
 * Holds one SOAP connection to the EntServices web service for a single agent account. The
 * constructor builds the CXF proxy with 60-second timeouts, logging interceptors and two header
 * interceptors that get a back-reference to this client. auth logs in with the agent's credentials
 * and, on success, pushes the returned session GUID into both interceptors through setSessionId.
 * reAuth reloads the agent row by mgAccountNo from the database and repeats auth.
 */
package com.api.ws;

import com.api.ws.interceptor.SoapHeadInInterceptor;
import com.api.ws.interceptor.SoapHeadOutIntercptor;
import com.yk.member.api.mg.vo.MgAgent;

import java.util.List;

import net.egame.ws.EntServices;
import net.egame.ws.EntServicesSoap;
import net.egame.ws.IsAuthenticateResult;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.log4j.Logger;
import org.framework.support.hibernate.GenericHibernateDao;
import org.framework.support.spring.SpringObjectFactory;

public class SoapClient {
	private static final Logger log = Logger.getLogger(SoapClient.class);
	/** 连接超时时间 */
	private static final int CONNECT_TIMEOUT = 1000 * 60;
	/** 接收超时时间 */
	private static final int RECV_TIMEOUT = 1000 * 60;
	/**
	 * Empty until a successful auth; setSessionId keeps it in step with both interceptors.
	 */
	private String sessionId = "";
	private EntServicesSoap soap;
	private EntServices service;
	// 出站拦截器
	private SoapHeadOutIntercptor soapHeadOutIntercpt;
	// 进站拦截器
	private SoapHeadInInterceptor soapHeadInInterceptor;
	private String mgAccountNo = "";
	/**
	 * True only while an isAuthenticate call is in flight; auth checks it to refuse a nested or
	 * overlapping login.
	 */
	private boolean isAuth = false;
	private long lastSendRequest = 0;

	public SoapClient() {
		init();
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Requires both interceptors to exist, which the constructor's init guarantees.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		soapHeadOutIntercpt.setSessionId(sessionId);
		soapHeadInInterceptor.setSessionId(sessionId);
	}

	public void reAuth() {
		log.info("reAuth mgAgentAccountNo >> " + mgAccountNo);
		GenericHibernateDao dao = (GenericHibernateDao) SpringObjectFactory.getBean("genericHibernateDao");
		List<MgAgent> list = dao.findBySql(MgAgent.class,
				"select * from MG_AGENT a where a.mgAccountNo = ?", new Object[] { mgAccountNo });
		// If no agent row matches mgAccountNo, it logs and returns, leaving the current session as
		// it was.
		if (list.size() <= 0) {
			log.error("code >> 100103 msg >> agent is not exist,mgAccountNo >> " + mgAccountNo);
			return;
		}
		auth(list.get(0));
	}

	public void auth(MgAgent agent) {
		if (!isAuth()) {
			setAuth(true);
			// The old session is cleared before the login call, so a failed login leaves sessionId
			// empty rather than stale.
			setSessionId("");
			IsAuthenticateResult authResult = null;
			try {
				authResult = getSoap().isAuthenticate(agent.getMgAccountNo(), agent.getPwd());
			} catch (Exception e) {
				log.error("code >> 35 msg >> " + e.getMessage());
			}
			// Reset whether the call returned or threw, since the exception is caught above.
			setAuth(false);
			if (authResult == null) {
				return;
			}
			if (!authResult.isIsSucceed()) {
				log.error("code >> " + authResult.getErrorCode() + " msg >> " + authResult.getErrorMessage());
			} else {
				// Only a successful result stores the timestamp and the new session GUID.
				setLastSendRequest(System.currentTimeMillis());
				setSessionId(authResult.getSessionGUID());
			}
		} else {
			log.warn("agent is inAuth,mgAgentAccountNO >> " + getMgAccountNo());
		}
	}

	private void init() {
		// Must come first: setService also fills soap, which ClientProxy.getClient needs.
		setService(new EntServices());
		Client proxy = ClientProxy.getClient(getSoap());
		HTTPConduit conduit = (HTTPConduit) proxy.getConduit();
		HTTPClientPolicy policy = new HTTPClientPolicy();
		policy.setConnectionTimeout(CONNECT_TIMEOUT);
		policy.setReceiveTimeout(RECV_TIMEOUT);
		conduit.setClient(policy);
		// The interceptors are created before being added to the proxy, and each is then handed
		// this client through setClient.
		setSoapHeadOutIntercpt(new SoapHeadOutIntercptor());
		setSoapHeadInInterceptor(new SoapHeadInInterceptor());
		proxy.getOutInterceptors().add(new LoggingOutInterceptor());
		proxy.getInInterceptors().add(new LoggingInInterceptor());
		proxy.getOutInterceptors().add(soapHeadOutIntercpt);
		proxy.getInInterceptors().add(soapHeadInInterceptor);
		soapHeadOutIntercpt.setClient(this);
		soapHeadInInterceptor.setClient(this);
	}

	public EntServicesSoap getSoap() {
		return soap;
	}

	public void setSoap(EntServicesSoap soap) {
		this.soap = soap;
	}

	public EntServices getService() {
		return service;
	}

	/**
	 * Also sets soap from the service's port, so service and soap always change together.
	 */
	public void setService(EntServices service) {
		this.service = service;
		setSoap(service.getEntServicesSoap());
	}

	public String getMgAccountNo() {
		return mgAccountNo;
	}

	public void setMgAccountNo(String mgAccountNo) {
		this.mgAccountNo = mgAccountNo;
	}

	public boolean isAuth() {
		return isAuth;
	}

	public void setAuth(boolean isAuth) {
		this.isAuth = isAuth;
	}

	public long getLastSendRequest() {
		return lastSendRequest;
	}

	public void setLastSendRequest(long lastSendRequest) {
		this.lastSendRequest = lastSendRequest;
	}

	public SoapHeadInInterceptor getSoapHeadInInterceptor() {
		return soapHeadInInterceptor;
	}

	public void setSoapHeadInInterceptor(SoapHeadInInterceptor soapHeadInInterceptor) {
		this.soapHeadInInterceptor = soapHeadInInterceptor;
	}

	public SoapHeadOutIntercptor getSoapHeadOutIntercpt() {
		return soapHeadOutIntercpt;
	}

	public void setSoapHeadOutIntercpt(SoapHeadOutIntercptor soapHeadOutIntercpt) {
		this.soapHeadOutIntercpt = soapHeadOutIntercpt;
	}
}
