/* Stands in for the document manager's API: only the members this project calls. */
package com.brarotro.docmgr.remote;

import com.brarotro.docmgr.util.FileData;

import java.rmi.RemoteException;

public interface Resource {
    void lockCurrentVersion() throws RemoteException;

    void putFile(FileData data) throws RemoteException;

    void unlockCurrentVersion() throws RemoteException;

    FileData getFile() throws RemoteException;
}
