/*
 * Forwards each incoming report message to the SWIFTReportJMS queue. The connection factory and
 * queue are looked up through JNDI using the system properties. A non-transacted, auto-acknowledge
 * session sends the received message object, and the context and connection are closed in finally.
 * Nothing is kept between calls.
 */
package com.brarotro.swift;

import java.util.Properties;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Category;

public class SWIFTReportReceiveBean 
implements MessageDrivenBean, MessageListener {
    static Category log = Category.getInstance(SWIFTReportReceiveBean.class.getName());
    private MessageDrivenContext ctx;
     
    public void setMessageDrivenContext(MessageDrivenContext ctx) {
         this.ctx = ctx;
    }
    public void ejbCreate() {
    }
    public void ejbRemove() {
    }
    public void onMessage(Message msg) {
        Context iniCtx = null;
        QueueConnection conn = null;
        log.debug("SWIFTReportReceiveBean is starting...");
        try {
            Properties env = System.getProperties();
            iniCtx = new InitialContext(env);
            QueueConnectionFactory tqcf = 
            (QueueConnectionFactory)iniCtx.lookup("weblogic.jms.SWIFTFactory");
            Queue queue = (Queue)iniCtx.lookup(
            "weblogic.jms.SWIFTReportJMS");
            conn = tqcf.createQueueConnection();
            QueueSession session = 
                conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            QueueSender sender = session.createSender(queue);
            sender.send(msg);
        } catch (JMSException jmse) {
		   	// Passing the exception as the second argument makes log4j write its stack trace as
		   	// well as its message.
		   	log.error(jmse, jmse);
		} catch (NamingException e) {
	  		log.error(e, e);
		} finally {
	    	if(iniCtx != null) {
            	try {
                	iniCtx.close();
            	} catch (Exception ignored) {}
	      	}
	    	// The connection is closed after the context. Closing it also closes the session and
	    	// sender, and any close failure is ignored.
	    	if(conn != null) {
            	try {
                	conn.close();
            	} catch (Exception ignored) {}
	      	}
        }
    }
}
