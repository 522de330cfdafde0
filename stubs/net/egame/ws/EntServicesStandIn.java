package net.egame.ws;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

/**
 * Plain stand-in of the agent service itself (a game's server, not available here). Published with
 * CXF, it accepts the agents (account and password) it was started with, refuses any other with an
 * error code and message, and hands out a new session GUID for each success.
 * Run: main with account=password pairs; it listens at EntServices.getAddress().
 */
@WebService(endpointInterface = "net.egame.ws.EntServicesSoap")
public class EntServicesStandIn implements EntServicesSoap {

	public static final int REFUSED = 1;
	private final Map<String, String> agents;

	public EntServicesStandIn(Map<String, String> agents) {
		this.agents = agents;
	}

	@Override
	public IsAuthenticateResult isAuthenticate(String accountNo, String password) {
		IsAuthenticateResult result = new IsAuthenticateResult();
		if (password != null && password.equals(agents.get(accountNo))) {
			result.setIsSucceed(true);
			result.setSessionGUID(UUID.randomUUID().toString());
		} else {
			result.setErrorCode(REFUSED);
			result.setErrorMessage("unknown agent or wrong password: " + accountNo);
		}
		return result;
	}

	public static Endpoint publish(String address, Map<String, String> agents) {
		return Endpoint.publish(address, new EntServicesStandIn(agents));
	}

	public static void main(String[] args) {
		Map<String, String> agents = new HashMap<String, String>();
		for (String arg : args) {
			String[] pair = arg.split("=", 2);
			agents.put(pair[0], pair[1]);
		}
		publish(EntServices.getAddress(), agents);
		System.out.println("agent service stand-in at " + EntServices.getAddress() + " for " + agents.keySet());
	}
}
