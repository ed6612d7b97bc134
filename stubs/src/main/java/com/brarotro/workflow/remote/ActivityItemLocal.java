/* Stands in for the workflow server's API: only the members this project calls. */
package com.brarotro.workflow.remote;

public interface ActivityItemLocal {
    WorkitemLocal getWorkitemLocal() throws WorkflowException;
}
