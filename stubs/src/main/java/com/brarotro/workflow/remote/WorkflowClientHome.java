/* Stands in for the workflow server's API: only the members this project calls. */
package com.brarotro.workflow.remote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface WorkflowClientHome {
    WorkflowClient create() throws CreateException, RemoteException;
}
