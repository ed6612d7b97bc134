/*
 * Matches an incoming SWIFT message to the work items waiting for it and records the reply.
 * onMessage uses SWIFTParser to take the common reference ID from tag 108 and the ACK/NAK status
 * from tag 451, then finds the product instance with that ID. It walks the work list returned for
 * "swift" and "SWIFT_Wait". Each item whose product instance has the same docmgr document ID is
 * started, given the message as an "Incoming SWIFT <ack>" document plus new values, and completed.
 * Lookup, finder and workflow failures are logged and end the handling of that message.
 */
package com.brarotro.swift;

import com.brarotro.scrittura.remote.CRIDMismatchException;
import com.brarotro.scrittura.remote.GenerationException;
import com.brarotro.scrittura.remote.ProductInstance;
import com.brarotro.scrittura.remote.ProductInstanceHome;
import com.brarotro.scrittura.remote.ValidationException;
import com.brarotro.scrittura.remote.VersionMismatchException;
import com.brarotro.workflow.remote.ActivityItem;
import com.brarotro.workflow.remote.AuditRollbackException;
import com.brarotro.workflow.remote.WorkflowClient;
import com.brarotro.workflow.remote.WorkflowClientFactory;
import com.brarotro.workflow.remote.WorkflowException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.Handle;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;

public class SWIFTMessageReceiveJMSBean
implements MessageDrivenBean, MessageListener {
    static Category log = Category.getInstance(
        SWIFTMessageReceiveJMSBean.class.getName());
    private MessageDrivenContext ctx;

    public void setMessageDrivenContext(MessageDrivenContext ctx) {
        this.ctx = ctx;
    }
    public void ejbCreate() {
    }
    public void ejbRemove() {
    }

    public void onMessage(Message msg) {
        TextMessage text = (TextMessage) msg;
        String body = null;
        boolean forwarded = false;
        //Retrieve message here and parse it for a Common Reference ID
        try {
            body = new String(text.getText());
            log.debug("The received message is: " + body);
        } 
        catch (JMSException e) {
            // This failure goes to standard output, not the log, and the message is not parsed.
            System.out.println(e);
            return;
        }
        SWIFTParser parser = new SWIFTParser(body);
        // A missing tag 108 gives an empty ID, and the finder call below then fails with a logged
        // FinderException. A tag 451 value other than 0 or 1 gives "Error".
        String cId = parser.getID();
        String ack = parser.getAcknowledgement();
        log.debug("The Common Reference ID was: " + cId);
        Context iniCtx = null;
        try {
            Properties env = System.getProperties();
            iniCtx = new InitialContext(env);
            Object o = iniCtx.lookup("ejb.ProductInstance");
            ProductInstanceHome piHome = (ProductInstanceHome)
            PortableRemoteObject.narrow(o, ProductInstanceHome.class);
            //Find the particular product instance by searching for CID 
            ProductInstance pi = piHome.findByCommonRefId(cId);
            log.info("DocmgrDocID IS: " + pi.getDocmgrDoc().toString());
            /* Attach the message to the matching waiting work item's product instance
                and store the acknowledgement (and the NAK error code if encountered) */
            WorkflowClientFactory wclientfactory = new WorkflowClientFactory();
            WorkflowClient wclient = wclientfactory.getClientHome().create();
            // Each list entry is an EJB handle that is resolved to its activity item below.
            List workItems = wclient.getWorkListForActivity("swift", "SWIFT_Wait");
            for(int i = 0; i < workItems.size(); i++) {
                Handle workItemHandle = (Handle) workItems.get(i);
                ActivityItem activityItemEJB = 
                (ActivityItem) workItemHandle.getEJBObject();
                if(activityItemEJB == null) {
                    log.error("There was no Activity Item!");
                }
                ProductInstance productInstance =
                (ProductInstance) activityItemEJB.getWorkitem().getRemoteItem();
                Integer identity = productInstance.getDocmgrDoc();
                // compareTo is used so that two Integer objects holding the same value match; ==
                // would compare references instead.
                if(identity.compareTo(pi.getDocmgrDoc()) == 0) {
                    //Forward this particular Activity
                    wclient.initiateProcessing(activityItemEJB);
                    // The item's existing string values are copied so the acknowledgement can be
                    // added without dropping them.
                    HashMap vals = new HashMap
                (productInstance.getValueStringMap());
                vals.put("SWIFTAcknowledgment",ack);
                if (ack.equals("NAK")) {
                    // The error code comes from tag 405 and is stored only when the
                    // acknowledgement is NAK.
                    vals.put("NakErrorCode", parser.getErrorCode());
                }
                productInstance.saveDoc("Incoming SWIFT " + ack, body.getBytes(),
                "doc.txt", false, false);
                // The second argument is true. Version, common reference ID and validation
                // failures are logged, and the item is still completed below.
                try{
                productInstance.setValuesFromStringMap(vals, true);} catch (
                VersionMismatchException e) {
                log.error(
                "New values could not be saved back to the product instance");
                log.error(e);
            } catch (CRIDMismatchException e) {
                log.error(
                "New values could not be saved back to the product instance");
                log.error(e);
            } catch (ValidationException e){
                log.error(
                "New values could not be saved back to the product instance");
                log.error(e);
            }
            // The loop has no break, so every matching waiting item is started and completed, not
            // just the first.
            wclient.completeProcessing(activityItemEJB);
            forwarded = true;
            log.info("The work item with the identity " + identity +
            " was forwarded");
        } else {
            log.debug("The identity " + identity +
            " will not be forwarded");
        }
    }
    // The flag stays false when no waiting item shares the document ID; that case is logged as a
    // warning rather than treated as a failure.
    if(!forwarded) {
        log.warn(
        "A message arrived that did not relate to any work items!");
    }
} catch (WorkflowException e) {
    // Any of these exceptions leaves the loop at once, so work items after the failing one are not
    // examined.
    log.error (e,e);
} catch (RemoteException re) {
    log.error (re,re);
} catch (CreateException e) {
    log.error (e,e);
} catch (AuditRollbackException e) {
    log.error (e, e);
} catch (NamingException e) {
    log.error (e,e);
} 
catch (FinderException e){
    log.error(e,e);
}
catch (GenerationException e) {
log.error(e,e);
} finally {
if(iniCtx != null) {
    try {
        iniCtx.close();
    } catch (Exception ignored) {}
}
}
}
}
