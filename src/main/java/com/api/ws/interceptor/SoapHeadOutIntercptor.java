/*
 * Adds an AgentSession SOAP header to each outgoing request at the WRITE phase. The header holds a
 * SessionGUID element, taken from this interceptor's sessionId, and an IsExtendSession element set
 * to true. Before the header is built, handleMessage finds the called method in the same way as
 * the inbound interceptor. It logs that method and the minutes since the client's last send, and
 * it may ask the client to reAuth. It then stamps the client's lastSendRequest, which the next
 * call reads for its interval. client must be set before the first send.
 */
package com.api.ws.interceptor;

import com.api.ws.SoapClient;

import java.lang.reflect.Method;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.cxf.binding.soap.SoapHeader;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.frontend.MethodDispatcher;
import org.apache.cxf.headers.Header;
import org.apache.cxf.helpers.DOMUtils;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.service.Service;
import org.apache.cxf.service.model.BindingOperationInfo;
import org.apache.log4j.Logger;
import org.framework.core.util.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 发送消息拦截器
 *
 */
public class SoapHeadOutIntercptor extends AbstractSoapInterceptor {

    private static final Logger log = Logger.getLogger(SoapHeadOutIntercptor.class);

    /**
     * Namespace of the AgentSession root element. The header's QName is built without it.
     */
    private static String nameURI = "https://entservices.totalegame.net";

    private String sessionId;
    private SoapClient client;

    public SoapHeadOutIntercptor () {
        super(Phase.WRITE);
    }

    @Override
    public void handleMessage(SoapMessage message) throws Fault {
        // 获取消息调用方法
        Exchange exchange = message.getExchange();
        BindingOperationInfo bop = exchange.get(BindingOperationInfo.class);
        MethodDispatcher md = (MethodDispatcher) exchange.get(Service.class).get(MethodDispatcher.class.getName());
        Method method = md.getMethod(bop);
        
        // Unqualified name used only as the SoapHeader key. The DOM root element below carries
        // nameURI.
        QName qname = new QName("AgentSession");

        Document doc = DOMUtils.createDocument();
        
        // The interval is a long divided by 60000, so it is truncated to whole minutes: for
        // example, 150000 ms elapsed logs 2.
        log.info("\r\n######[C2S] >> " + method.getName() + ",mgAccountNo >> " + client.getMgAccountNo() +
                ",sendSoapInterval(m) >>" + (System.currentTimeMillis() - client.getLastSendRequest()) / 60000);

        // isAuthenticate is the only call allowed without a session. Any other call with an empty
        // sessionId triggers reAuth first and then carries the session it got.
        if ( StringUtils.isEmpty(this.getSessionId()) && ! method.getName().equals("isAuthenticate")) {
            log.error("code >> 62 sessionId expired,mgAccountNo >> " + client.getMgAccountNo() +
                        ",sendSoapInterval(m) >>" + (System.currentTimeMillis() - client.getLastSendRequest()) / 60000);
            // This runs before the header is built, so the SessionGUID text is read from
            // getSessionId only after reAuth returns.
            client.reAuth();
        }
        // Every call carries the header and refreshes this timestamp.
        client.setLastSendRequest(System.currentTimeMillis());

        Element sessionGUID = doc.createElement("SessionGUID");
        // When sessionId is null or empty, as on an isAuthenticate call before any session exists,
        // setTextContent leaves the element with no text.
        sessionGUID.setTextContent(this.getSessionId());

        Element isExtendSession = doc.createElement("IsExtendSession");
        isExtendSession.setTextContent("true");

        // 指定为元素节点
        Element root = doc.createElementNS(nameURI, "AgentSession");
        // header下插入元素子节点
        root.appendChild(sessionGUID);
        root.appendChild(isExtendSession);
    
        SoapHeader head = new SoapHeader(qname, root);
        List<Header> headers = message.getHeaders();
        // Each call to handleMessage appends one new header to this message's own header list.
        headers.add(head);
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
