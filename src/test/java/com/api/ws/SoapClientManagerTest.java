/*
 * Tests SoapClientManager against a SOAP agent service that CXF publishes on a free local port.
 * The service accepts agents A, B, D, E and F, each with the password account plus "-pwd". The
 * setup captures log4j output in LOG and records every AgentSession header the service receives in
 * HEADERS. agentD is also stored in MG_AGENT for re-authentication. SoapClientManager keeps its
 * sessions and clients per account for the whole run, so the tests mostly use separate agents.
 */
package com.api.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.yk.member.api.mg.vo.MgAgent;

import java.io.StringWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.jws.WebParam;
import javax.jws.WebService;

import javax.sql.DataSource;
import javax.xml.ws.WebServiceException;

import net.egame.ws.EntServicesStandIn;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.headers.Header;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.phase.Phase;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.w3c.dom.Element;

public class SoapClientManagerTest {

	/**
	 * Receives everything logged through the root logger, message only, one per line; the tests
	 * search it for error codes and responses.
	 */
	private static final StringWriter LOG = new StringWriter();
	/** 服务端收到的 AgentSession 头: SessionGUID|IsExtendSession */
	private static final List<String> HEADERS = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		Logger.getRootLogger().addAppender(new WriterAppender(new PatternLayout("%m%n"), LOG));
		// Port 0 picks a free port. The socket is closed again before publishing so the service
		// can bind it, and the address is kept in entservices.address for the rest of the run.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("entservices.address", "http://localhost:" + socket.getLocalPort() + "/EntServices");
		}
		Map<String, String> agents = new HashMap<String, String>();
		for (String account : new String[] { "agentA", "agentB", "agentD", "agentE", "agentF" }) {
			agents.put(account, account + "-pwd");
		}
		EndpointImpl endpoint = (EndpointImpl) EntServicesStandIn.publish(System.getProperty("entservices.address"), agents);
		// Runs in an early phase, so a header is recorded even when the called operation then
		// fails. Each header is read as an AgentSession element.
		endpoint.getInInterceptors().add(new AbstractSoapInterceptor(Phase.PRE_PROTOCOL) {
			public void handleMessage(SoapMessage message) {
				for (Header header : message.getHeaders()) {
					Element session = (Element) header.getObject();
					HEADERS.add(session.getElementsByTagName("SessionGUID").item(0).getTextContent() + "|"
							+ session.getElementsByTagName("IsExtendSession").item(0).getTextContent());
				}
			}
		});
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		// Only agentD is stored, so a reAuth for agentD can find its password.
		new JdbcTemplate(context.getBean("dataSource", DataSource.class))
				.update("insert into MG_AGENT(mgAccountNo,pwd) values('agentD','agentD-pwd')");
	}

	private static MgAgent agent(String account, String pwd) {
		MgAgent agent = new MgAgent();
		agent.setMgAccountNo(account);
		agent.setPwd(pwd);
		return agent;
	}

	@Test
	public void authKeepsOneSessionPerAgent() {
		SoapClientManager.auth(agent("agentA", "agentA-pwd"));
		SoapClientManager.auth(agent("agentB", "agentB-pwd"));
		String sessionA = SoapClientManager.getSession("agentA");
		// A successful auth stores a non-empty session for each agent, and the sessions of A and B
		// differ.
		assertNotEquals("", sessionA);
		assertNotEquals(sessionA, SoapClientManager.getSession("agentB"));

		// The service does not know agentC, so the session stays empty and the refusal code and
		// message are logged.
		SoapClientManager.auth(agent("agentC", "wrong"));
		assertEquals("", SoapClientManager.getSession("agentC"));
		assertTrue(LOG.toString().contains("code >> " + EntServicesStandIn.REFUSED + " msg >> unknown agent"));

		SoapClient client = SoapClientManager.getClient("agentA");
		// Removing the session also drops the cached client, so the next getClient builds a new
		// one.
		SoapClientManager.removeSession("agentA");
		assertNotSame(client, SoapClientManager.getClient("agentA"));
		assertEquals("", SoapClientManager.getSession("agentA"));
	}

	@Test
	public void reAuthReadsAgentFromDatabase() {
		// This client is built without a call to auth, so reAuth has to take the password from
		// MG_AGENT.
		SoapClient client = SoapClientManager.getClient("agentD");
		client.reAuth();
		assertNotEquals("", client.getSessionId());

		// agentE is not in MG_AGENT, so reAuth logs code 100103 and the session from auth stays in
		// place.
		SoapClientManager.auth(agent("agentE", "agentE-pwd"));
		String session = SoapClientManager.getSession("agentE");
		SoapClientManager.getClient("agentE").reAuth();
		assertTrue(LOG.toString().contains("code >> 100103"));
		assertEquals(session, SoapClientManager.getSession("agentE"));
	}

	@Test
	public void everyCallCarriesSessionHeader() {
		HEADERS.clear();
		// Counts the earlier S2C isAuthenticate responses for agentF. The check below then expects
		// two more: one from auth and one from the direct call.
		int answers = LOG.toString().split("\\[S2C\\] >> isAuthenticate,mgAccountNo >> agentF").length;
		SoapClientManager.auth(agent("agentF", "agentF-pwd"));
		String session = SoapClientManager.getSession("agentF");
		SoapClientManager.getSoap("agentF").isAuthenticate("agentF", "agentF-pwd");
		// The call made by auth went out with an empty SessionGUID, and the direct call carried
		// the session it returned. IsExtendSession is true both times.
		assertEquals("[|true, " + session + "|true]", HEADERS.toString());
		assertEquals(answers + 2, LOG.toString().split("\\[S2C\\] >> isAuthenticate,mgAccountNo >> agentF").length);
	}

	/** 代理服务的其他操作 (客户端桩只有 isAuthenticate) */
	@WebService(targetNamespace = "http://ws.egame.net/")
	public interface OtherCall {
		/**
		 * The service does not implement this operation, so the call fails, but its header is
		 * still recorded.
		 */
		String getBalance(@WebParam(name = "accountNo") String accountNo);
	}

	@Test
	public void callWithoutSessionReAuthsAndCarriesNewSession() {
		// 无会话时先重新认证, 本次调用带上新会话
		SoapClientManager.removeSession("agentD");
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(OtherCall.class);
		factory.setAddress(System.getProperty("entservices.address"));
		// Borrows agentD's header interceptor, so this separate proxy still sends the session
		// header.
		factory.getOutInterceptors().add(SoapClientManager.getClient("agentD").getSoapHeadOutIntercpt());
		HEADERS.clear();
		try {
			((OtherCall) factory.create()).getBalance("agentD");
		} catch (WebServiceException unknownToStandIn) {
		}
		// Two headers reach the service: the re-authentication with an empty GUID, then this call
		// with the new session.
		assertEquals("[|true, " + SoapClientManager.getSession("agentD") + "|true]", HEADERS.toString());
	}

	@Test
	public void concurrentGetClientSharesOneClient() throws Exception {
		// Eight threads ask for the same new agent at once. Every one must get the instance that
		// getClient still returns afterwards.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		CyclicBarrier barrier = new CyclicBarrier(8);
		List<Future<SoapClient>> clients = new ArrayList<Future<SoapClient>>();
		for (int i = 0; i < 8; i++) {
			clients.add(pool.submit(() -> {
				barrier.await();
				return SoapClientManager.getClient("agentG");
			}));
		}
		for (Future<SoapClient> client : clients) {
			assertSame(SoapClientManager.getClient("agentG"), client.get());
		}
		pool.shutdown();
	}
}
