/*
 * Fetches a docmgr resource's file content through JNDI: it looks up the home bound as
 * ejb.DocmgrResource, narrows it, finds the resource by its ID and returns the bytes of its
 * current file.
 */
package com.brarotro.swift;

import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceHome;

import java.util.Properties;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;

/**
 * Helpers for the SWIFT workflow class tools.
 */
public class SWIFTUtils
{
    static Category log = Category.getInstance(SWIFTUtils.class.getName());

    /**
     * Returns the current content of the docmgr resource docmgrID. A failure is logged and an
     * empty document returned.
     */
    public byte[] getDocument(Integer docmgrID)
    {
        InitialContext iniCtx = null;
        try
        {
            // The system properties carry the naming factory and provider URL, which the host sets
            // before any lookup.
            Properties env = System.getProperties();
            iniCtx = new InitialContext(env);
            Object o = iniCtx.lookup("ejb.DocmgrResource");
            ResourceHome docmgrHome = (ResourceHome) PortableRemoteObject.narrow(o, ResourceHome.class);
            Resource ejb = docmgrHome.findByPrimaryKey(docmgrID);
            return ejb.getFile().getData();
        }
        catch (Exception e)
        {
            log.error(e, e);
            // Every exception, from the lookup to getFile, gives an empty array, so a caller
            // cannot tell a failure from an empty document.
            return new byte[0];
        }
        finally
        {
            if(iniCtx != null)
            {
                try
                {
                    // Close errors are swallowed so they cannot replace the value already returned
                    // or logged.
                    iniCtx.close();
                }
                catch (Exception ignored)
                {}
            }
        }
    }
}
