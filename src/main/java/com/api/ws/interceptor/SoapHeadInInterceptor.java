/*
 * Logs each inbound SOAP message at the RECEIVE phase, naming the service method and the account
 * number of the attached SoapClient. handleMessage looks up the binding operation stored on the
 * message exchange and uses the service's MethodDispatcher to turn it into the Java Method being
 * called. The client and sessionId come in through setters. handleMessage reads client, so
 * setClient has to be called before the first message arrives.
 */
package com.api.ws.interceptor;

import com.api.ws.SoapClient;

import java.lang.reflect.Method;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.frontend.MethodDispatcher;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.service.Service;
import org.apache.cxf.service.model.BindingOperationInfo;
import org.apache.log4j.Logger;

/**
 * 接收消息拦截器
 *
 */
public class SoapHeadInInterceptor extends AbstractSoapInterceptor {

    private String sessionId;
    /**
     * handleMessage calls getMgAccountNo on this without a null check, so it must be set before
     * any message is handled.
     */
    private SoapClient client;

    private static final Logger log = Logger.getLogger(SoapHeadInInterceptor.class);

    public SoapHeadInInterceptor () {
        // RECEIVE is the first phase of the CXF inbound chain, so the log line comes before any
        // later processing of the message.
        super(Phase.RECEIVE);
    }

    @Override
    public void handleMessage(SoapMessage message) throws Fault {
        //获取消息调用方法
        Exchange exchange = message.getExchange();
        BindingOperationInfo bop = exchange.get(BindingOperationInfo.class);
        // The Service keeps its MethodDispatcher under the dispatcher's class name; it maps the
        // binding operation to the interface method.
        MethodDispatcher md = (MethodDispatcher) exchange.get(Service.class).get(MethodDispatcher.class.getName());
        Method method = md.getMethod(bop);

        log.info("\r\n######[S2C] >> " + method.getName() + ",mgAccountNo >> " + client.getMgAccountNo());
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public SoapClient getClient() {
        return client;
    }

    public void setClient(SoapClient client) {
        this.client = client;
    }
}
