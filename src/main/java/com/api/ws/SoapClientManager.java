/*
 * Keeps one SoapClient per agent account in a static concurrent map, creating clients lazily and
 * exposing their session id, SOAP port and login.
 */
package com.api.ws;

import com.yk.member.api.mg.vo.MgAgent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.egame.ws.EntServicesSoap;

public class SoapClientManager {
	public static Map<String, SoapClient> sessionMap = new ConcurrentHashMap<String, SoapClient>();

	private static void addClient(String agentAcountNo, SoapClient client) {
		client.setMgAccountNo(agentAcountNo);
		sessionMap.put(agentAcountNo, client);
	}

	public static String getSession(String agentAcountNo) {
		SoapClient client = sessionMap.get(agentAcountNo);
		// An unknown account yields an empty session rather than null.
		if (client == null) {
			return "";
		}
		return client.getSessionId();
	}

	public static void removeSession(String agentAcountNo) {
		// A later getClient for the same account builds a fresh client with no session.
		sessionMap.remove(agentAcountNo);
	}

	/**
	 * 根据代理商用户名取回SoapClient，如果获取不到则重新创建
	 * 
	 * @param agentAcountNo
	 *            代理商用户名
	 * @return 返回SoapClient，Soap客户端
	 */
	public static synchronized SoapClient getClient(String agentAcountNo) {
		// The check and insert run under the class lock, so concurrent callers for one account
		// share a single client.
		SoapClient client = sessionMap.get(agentAcountNo);
		if (client == null) {
			client = new SoapClient();
			addClient(agentAcountNo, client);
		}
		return client;
	}

	public static void auth(MgAgent agent) {
		SoapClient client = getClient(agent.getMgAccountNo());
		client.auth(agent);
	}

	public static EntServicesSoap getSoap(String agentAcountNo) {
		return getClient(agentAcountNo).getSoap();
	}
}
