/* Stands in for the workflow server's API: only the members this project calls. */
package com.brarotro.workflow.remote;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ActivityItem extends EJBObject {
    Workitem getWorkitem() throws RemoteException;
}
