/*
 * Passes each incoming message on to the fromSWIFTJMS queue. onMessage looks up the SWIFT
 * connection factory and that queue through JNDI using the system properties, then opens a
 * connection and a non-transacted session. It sends the received message object itself and closes
 * the naming context and the connection in finally. JMS and naming failures are logged, and the
 * message is not sent again.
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

public class SWIFTMessageReceiveBean implements
    MessageDrivenBean, MessageListener {
        static Category log = Category.getInstance(
            SWIFTMessageReceiveBean.class.getName());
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
                log.debug("SWIFTMessageReceiveBean is starting...");
                try {
                    Properties env = System.getProperties();
                    iniCtx = new InitialContext(env);   
                    QueueConnectionFactory tqcf = (QueueConnectionFactory)
                    iniCtx.lookup("weblogic.jms.SWIFTFactory");
                    Queue queue = (Queue)iniCtx.lookup("weblogic.jms.fromSWIFTJMS");
                    conn = tqcf.createQueueConnection();
                    QueueSession session
                    = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
                    QueueSender sender = session.createSender(queue);
                    // A received message may be sent again as it is; the send assigns its new
                    // destination and message ID, while the body and properties travel with it.
                    sender.send(msg);
                } catch (JMSException jmse) {
	  				  log.error(jmse);
                } catch (NamingException e) {
	  				  log.error(e);
                } finally {
                    if (iniCtx != null) {
                        try {
                            iniCtx.close();
                        } catch (Exception ignored) {}
                    }
                    // Closing the connection also closes the session and sender made from it. A
                    // failure here is ignored, and the context has already been closed by this
                    // point.
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (Exception ignored) {}
                    }
                }
            }
        }
