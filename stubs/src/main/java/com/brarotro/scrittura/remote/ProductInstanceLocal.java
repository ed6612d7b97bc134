/* Stands in for the product-instance API of the workflow server: only the members this project calls. */
package com.brarotro.scrittura.remote;

import com.brarotro.workflow.remote.AuditRollbackException;

public interface ProductInstanceLocal {
    Integer getDocmgrDoc();

    void saveDoc(String name, byte[] content, String fileName, boolean flag1, boolean flag2)
        throws GenerationException, AuditRollbackException;
}
