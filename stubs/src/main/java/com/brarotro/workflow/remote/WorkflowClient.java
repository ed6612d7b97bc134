/* Stands in for the workflow server's API: only the members this project calls. */
package com.brarotro.workflow.remote;

import java.rmi.RemoteException;
import java.util.List;

public interface WorkflowClient {
    List getWorkListForActivity(String process, String activity) throws WorkflowException, RemoteException;

    void initiateProcessing(ActivityItem item) throws WorkflowException, AuditRollbackException, RemoteException;

    void completeProcessing(ActivityItem item) throws WorkflowException, AuditRollbackException, RemoteException;
}
