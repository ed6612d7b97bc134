/* Stands in for the product-instance API of the workflow server: only the members this project calls. */
package com.brarotro.scrittura.remote;

import com.brarotro.workflow.remote.AuditRollbackException;

import java.rmi.RemoteException;
import java.util.Map;

public interface ProductInstance {
    Integer getDocmgrDoc() throws RemoteException;

    Map getValueStringMap() throws RemoteException;

    void saveDoc(String name, byte[] content, String fileName, boolean flag1, boolean flag2)
        throws GenerationException, AuditRollbackException, RemoteException;

    void setValuesFromStringMap(Map values, boolean flag)
        throws VersionMismatchException, CRIDMismatchException, ValidationException, RemoteException;
}
