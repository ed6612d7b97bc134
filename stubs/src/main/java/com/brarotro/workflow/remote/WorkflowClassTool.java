/* Stands in for the workflow server's API: only the members this project calls. */
package com.brarotro.workflow.remote;

import java.util.Map;

public interface WorkflowClassTool {
    Boolean runTool(ActivityItemLocal item, Map valueMap);
}
