/* Stands in for the workflow server's API: only the members this project calls. */
package com.brarotro.workflow.remote;

import java.rmi.RemoteException;

public interface Workitem {
    Object getRemoteItem() throws RemoteException;
}
