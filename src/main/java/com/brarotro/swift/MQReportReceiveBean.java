/*
 * Relays an MQ report message as a short text message. onMessage logs the incoming JMS message ID
 * and its properties, then looks up a connection factory and the MQReport queue through JNDI. It
 * sends text of the form "<trimmed id>|<feedback>|", built from the incoming message ID and its
 * JMS_IBM_Feedback property. Each call opens and closes its own naming context and queue
 * connection, so nothing is kept between messages.
 */
package com.brarotro.swift;

import java.util.Enumeration;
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
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Category;

public class MQReportReceiveBean implements MessageDrivenBean, MessageListener
{
    static Category log = Category.getInstance(MQReportReceiveBean.class.getName()); 
    private MessageDrivenContext ctx;
     
    public void setMessageDrivenContext(MessageDrivenContext ctx)
    {
         this.ctx = ctx;
    }

    public void ejbCreate()
    {
    }
    public void ejbRemove()
    {
    }
    public void onMessage(Message msg)
    {
        InitialContext iniCtx = null;
        QueueConnection conn = null;
        log.debug("MQReportReceiveBean is starting...");
        try 
        {
            log.info("Mesg ID here is " + msg.getJMSMessageID());
            Enumeration props = msg.getPropertyNames();
            while (props.hasMoreElements())
            {
		  	    String propName = (String) props.nextElement();
		        log.info("Pre-JMS Elements: " + propName + " and Value is " + msg.getStringProperty(propName));
            }
			// The JNDI environment is the JVM's system properties, so the provider settings depend
			// on how the server is started.
			Properties env = System.getProperties();
	        iniCtx = new InitialContext(env);
	        QueueConnectionFactory tqcf = (QueueConnectionFactory) iniCtx.lookup("weblogic.jms.SWIFTFactory");
	        Queue queue = (Queue) iniCtx.lookup("weblogic.jms.MQReportJMS");
	        conn = tqcf.createQueueConnection();
	        // The session is non-transacted, so the send takes effect at once rather than at a
	        // commit.
	        QueueSession session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
	        QueueSender sender = session.createSender(queue);
		 	String msgID = new String(msg.getJMSMessageID());
	     	String newMsgID = "";   
                
			// Keep the part of the message ID before the last "7c"
			for (int k=0; k + 2 <= msgID.length(); k++) 
			{
    		  	// Overlapping matches count and each hit overwrites newMsgID, so "ID:4a7c3b7c"
    		  	// gives "ID:4a7c3b". With no "7c" at all, newMsgID stays empty and the text starts
    		  	// with '|'.
    		  	if (msgID.substring(k,k+2).equals("7c")) 
				{
					newMsgID = msgID.substring(0, k);
				}
			}
            // If JMS_IBM_Feedback is absent, getStringProperty returns null and the second field
            // becomes the text "null".
            TextMessage jmsmsg = session.createTextMessage(newMsgID+"|"+msg.getStringProperty("JMS_IBM_Feedback")+"|");
            log.debug("The contents of the message to be sent to the JMS queue is: " + jmsmsg.getText());
            sender.send(jmsmsg);
        } 
        catch (JMSException jmse) 
        {
		   	log.error(jmse);
        } 
        catch (NamingException e) 
        {
	  		log.error(e);
		}
        finally 
        {
            // A failure while closing the naming context or the connection is ignored.
            if(iniCtx != null) 
            {
                try 
                { 
                    iniCtx.close(); 
                } 
                catch (Exception ignored) 
                {}
            }
            // Closing the connection also closes the session and sender made from it, which are
            // not closed on their own.
            if(conn != null) 
            {
                try 
                { 
                    conn.close(); 
                } 
                catch (Exception ignored) 
                {}
            }
        }
    }
}
