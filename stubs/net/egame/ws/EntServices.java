package net.egame.ws;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;

/**
 * Stand-in for the agent service's JAX-WS client (not available here). The port calls the address
 * of the system property entservices.address, by default on this machine.
 */
public class EntServices extends Service {

	private static final String NAMESPACE = "http://ws.egame.net/";

	public EntServices() {
		super(null, new QName(NAMESPACE, "EntServices"));
	}

	public static String getAddress() {
		return System.getProperty("entservices.address", "http://localhost:8090/EntServices");
	}

	public EntServicesSoap getEntServicesSoap() {
		EntServicesSoap soap = getPort(new QName(NAMESPACE, "EntServicesSoapPort"), EntServicesSoap.class);
		((BindingProvider) soap).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, getAddress());
		return soap;
	}
}
