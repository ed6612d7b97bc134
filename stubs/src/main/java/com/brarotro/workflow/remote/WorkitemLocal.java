/* Stands in for the workflow server's API: only the members this project calls. */
package com.brarotro.workflow.remote;

public interface WorkitemLocal {
    Object getRemoteItem() throws WorkflowException;
}
