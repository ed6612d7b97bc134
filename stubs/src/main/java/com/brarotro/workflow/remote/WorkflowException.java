/* Stands in for the workflow server's API: only the members this project calls. */
package com.brarotro.workflow.remote;

public class WorkflowException extends Exception {
}
