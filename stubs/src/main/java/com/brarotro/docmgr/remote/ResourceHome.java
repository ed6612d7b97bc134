/* Stands in for the document manager's API: only the members this project calls. */
package com.brarotro.docmgr.remote;

import java.rmi.RemoteException;

import javax.ejb.FinderException;

public interface ResourceHome {
    Resource findByPrimaryKey(Integer id) throws FinderException, RemoteException;
}
