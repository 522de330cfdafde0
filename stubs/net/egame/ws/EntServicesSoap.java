package net.egame.ws;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * Stand-in for the agent service's JAX-WS port type (its client is not available here): the one
 * operation the library calls.
 */
@WebService
public interface EntServicesSoap {

	IsAuthenticateResult isAuthenticate(@WebParam(name = "accountNo") String accountNo,
			@WebParam(name = "password") String password);
}
