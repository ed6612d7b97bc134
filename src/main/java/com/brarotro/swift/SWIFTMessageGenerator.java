package com.brarotro.swift;

import com.brarotro.scrittura.remote.GenerationException;
import com.brarotro.scrittura.remote.ProductInstanceLocal;
import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.AuditRollbackException;
import com.brarotro.workflow.remote.WorkflowClassTool;
import com.brarotro.workflow.remote.WorkflowException;

import java.util.Map;

import org.apache.log4j.Category;

/**
 * SWIFTMessageGenerator is called in order to read through
 * the document that is contained in the docmgr, convert it
 * and save the result as the outgoing SWIFT message.
 *
 * The static method getInstance() returns a new instance of
 * SWIFTMessageGenerator.
 *
 * Depending on the success or failure of the conversion,
 * it returns either true or false.
 */
public class SWIFTMessageGenerator implements WorkflowClassTool 
{ 
    static Category log = Category.getInstance(SWIFTMessageGenerator.class.getName());

    public static SWIFTMessageGenerator getInstance () 
    {
        return new SWIFTMessageGenerator();
    }
    /**
     * Loads the item's docmgr document, converts it with SWIFTXMLConverter and saves the result as
     * "Outgoing SWIFT Message" in doc.txt. Returns FALSE only for the three caught exception
     * types. Unchecked exceptions propagate to the caller.
     */
    public Boolean runTool (ActivityItemLocal item, Map valueMap) 
    {
    	SWIFTUtils utils = new SWIFTUtils(); 
	    try 
        {
            ProductInstanceLocal rem = (ProductInstanceLocal)item.getWorkitemLocal().getRemoteItem();
            String document = new String (utils.getDocument(rem.getDocmgrDoc()));
            SWIFTXMLConverter convert = new SWIFTXMLConverter ();
            document = convert.convertDocument (document);
            // Encodes with the platform default charset.
            rem.saveDoc("Outgoing SWIFT Message", document.getBytes (), "doc.txt", true, false);
	    } 
        catch (AuditRollbackException e) 
        {
            log.error(e);
            return Boolean.FALSE;
        } 
        catch (GenerationException e) 
        {
            log.error (e);
            return Boolean.FALSE;
        } 
        catch (WorkflowException e)
        {
            log.error (e);
            return Boolean.FALSE;
        }	
        return Boolean.TRUE;
    }
}
