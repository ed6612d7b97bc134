/* Stands in for the product-instance API of the workflow server: only the members this project calls. */
package com.brarotro.scrittura.remote;

import java.rmi.RemoteException;

import javax.ejb.FinderException;

public interface ProductInstanceHome {
    ProductInstance findByCommonRefId(String commonRefId) throws FinderException, RemoteException;
}
