/*
 * Records when a COA or COD report arrives for a tracked SWIFT message. onMessage reads text in
 * the form MQReportReceiveBean builds and splits it into a message ID and a report type. It then
 * finds the SWIFTTracking entity keyed by that ID plus "7c" and stamps the current time as its COA
 * or COD received time. Report types other than the two constants leave the entity unchanged, and
 * lookup, finder and remote failures are logged.
 */
package com.brarotro.swift;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.ejb.FinderException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;

public class MQReportReceiveJMSBean implements MessageDrivenBean, MessageListener
{
    static Category log = Category.getInstance(MQReportReceiveJMSBean.class.getName());
    private MessageDrivenContext ctx;
    /**
     * Report types are compared as decimal text, so the field must be exactly "259" or "260" with
     * no padding.
     */
    public static final int COA_REPORT = 259;
    public static final int COD_REPORT = 260;
     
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
        log.debug("MQReportReceiveJMSBean is starting...");
        try 
        {
            // The body is read as text, so the incoming message is expected to be a TextMessage.
            TextMessage text = (TextMessage)msg;
            String id = new String(text.getText());
            log.debug("Message ID is: " + id);
     		Enumeration props = msg.getPropertyNames();
            while (props.hasMoreElements())
            {
		  	    String propName = (String) props.nextElement();
		        log.info("Post-JMS Elements: " + propName + " and Value is " + msg.getStringProperty(propName));
            }
		String msgID = "";
		String mesgType = "";
		int startPos = 0;
		// The text has the form "<prefix><id>|<type>|"
		for (int i=0; i+1 <= id.length(); i++) {
		   if (id.substring(i,i+1).equals("|")) {
			  // Skips the first three characters of the text. The ID is everything from index 3 up
			  // to the first '|', and empty when the '|' comes before index 3. If there is no '|',
			  // msgID stays empty and the type search starts at 0.
			  msgID = id.substring(Math.min(3,i),i);
			  startPos = i+1;
			  break;
			}
		}
		for (int j=startPos; j+1 <= id.length(); j++) {
		  	if (id.substring(j,j+1).equals("|")) {
			  // The type is the text between the first and second '|'. With no second '|' it stays
			  // empty and no time is set.
			  mesgType = id.substring(startPos,j);
			  break;
			}
		}
		log.debug("Message ID after iteration: "+msgID);
		log.debug("Message Type after iteration: "+mesgType);
	        Properties env = System.getProperties();
        	iniCtx = new InitialContext(env);
		 	Object o = iniCtx.lookup("ejb.SWIFTTracking");
	        SWIFTTrackingHome swiftHome = (SWIFTTrackingHome) PortableRemoteObject.narrow(o,SWIFTTrackingHome.class);
        	// Example: the text "ID:4a7c3b|259|" gives msgID "4a7c3b" and the key "4a7c3b7c",
        	// which puts back the trailing "7c" the sending bean cut off. A key with no entity
        	// ends in a logged FinderException.
        	SWIFTTracking ejb = swiftHome.findByPrimaryKey(msgID+"7c");
		 	Date currentDate = new Date();
		 	// A feedback field of "null" (property absent when the text was built) matches neither
		 	// constant, so nothing is recorded.
		 	if (mesgType.equals(String.valueOf(COA_REPORT))) 
			{
			    ejb.setCOAReceivedTime(currentDate);
    		} 
			else if (mesgType.equals(String.valueOf(COD_REPORT))) 
			{
    	        ejb.setCODReceivedTime(currentDate);
    		}
	} 
        catch (RemoteException re) 
        {
		    log.error(re,re);
        }
        catch (JMSException jmse) 
        {
		   	log.error(jmse, jmse);
        } 
        catch (NamingException e) 
        {
	  		log.error(e, e);
		} 
        catch (FinderException e)
        {
            log.error(e,e);
        }
        finally 
        {
            if(iniCtx != null) 
            {
                try 
                { 
                    iniCtx.close(); 
                } 
                catch (Exception ignored) 
                {}
            }
        }
    }
}
