/* Stands in for the workflow server's API: only the members this project calls. */
package com.brarotro.workflow.remote;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class WorkflowClientFactory {
    public WorkflowClientHome getClientHome() throws NamingException {
        InitialContext iniCtx = new InitialContext(System.getProperties());
        try {
            return (WorkflowClientHome) PortableRemoteObject.narrow(
                iniCtx.lookup("ejb.WorkflowClient"), WorkflowClientHome.class);
        } finally {
            iniCtx.close();
        }
    }
}
