package com.brarotro.swift;

import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceHome;
import com.brarotro.docmgr.util.FileData;
import com.brarotro.scrittura.remote.ProductInstanceLocal;
import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.WorkflowClassTool;
import com.brarotro.workflow.remote.WorkflowException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;

/**
 *  <code>SWIFTAttachDoc</code> is called in order to read through
 * a file that has been passed to a process instance as a 
 * <i>location</i> variable within a <code>Map</code> data structure.
 * Errors while reading the file or updating the resource are
 * logged; the tool always returns true.
 *
 * The file's content is converted
 * to a <code>String</code>. This <code>String</code> is passed to a <code>FileData</code>
 * object via that objects <code>setData()</code> method. 
 * The resource of the process instance is locked, given the
 * file and unlocked.
 */
public class SWIFTAttachDoc implements WorkflowClassTool { 
    static Category log = Category.getInstance(SWIFTAttachDoc.class.getName());

    /**
     * Returns a new instance on every call, so no state is shared between calls.
     */
    public static SWIFTAttachDoc getInstance () {
        return new SWIFTAttachDoc();
    }
    /**
     * Reads the file named by valueMap's "location" and stores it as the content of the item's
     * docmgr resource. Always returns TRUE, even when the lookup, the read or the store fails, so
     * the workflow carries on either way.
     */
    public Boolean runTool (ActivityItemLocal item, Map valueMap) {
        String location = (String) valueMap.get("location");
        log.debug ("Starting Attach doc");
        Context ic = null;
    	try {
            Properties env = System.getProperties();
            ic = new InitialContext(env);
            Object o = ic.lookup("ejb.DocmgrResource");
            ResourceHome docmgrHome = (ResourceHome) 
            PortableRemoteObject.narrow(o,ResourceHome.class);
            // The resource is looked up before the file is opened, so a missing resource means the
            // file is never read.
            Resource ejb = docmgrHome.findByPrimaryKey(getID(item));
            BufferedReader inputReader = new BufferedReader (new FileReader (location));
            int udata = 0;
            StringBuffer strbuf = new StringBuffer();
            // FileReader decodes with the platform default charset, and getBytes below encodes
            // with it again.
            try {
                while ((udata = inputReader.read()) > -1) {
                    strbuf.append((char) udata);
                }
            } finally {
                inputReader.close();
            }
            log.info ("The contents of the buffer is: " + strbuf);
            String attached = strbuf.toString ();
            log.info ("The attached doc is: " + attached);            
            FileData data = new FileData ();
            byte [] rawBytes = attached.getBytes ();
            data.setData (rawBytes);
            // putFile runs between locking and unlocking the resource's current version.
            ejb.lockCurrentVersion ();
            try {
                ejb.putFile (data);
            } finally {
                ejb.unlockCurrentVersion ();   
            }
        } catch (IOException e) {
            log.error (e,e);
        } catch (Exception e) {
            log.error (e,e);
      	} finally {
            if(ic != null) {
                try { ic.close(); } catch (Exception ignored) {}
            }
        }	
        return Boolean.TRUE;
    }    
    /**
     * Returns 0 when the workflow lookup throws WorkflowException, and findByPrimaryKey is then
     * called with 0.
     */
    private Integer getID (ActivityItemLocal item) {
        Integer docmgrID = new Integer(0);
        try {
            ProductInstanceLocal rem = (ProductInstanceLocal) item.getWorkitemLocal().getRemoteItem();
            docmgrID = rem.getDocmgrDoc();
        } catch (WorkflowException e) {
            log.error (e);
        }
        log.info ("The ID is: " + docmgrID);
        return docmgrID;
    }
}
