/* Stand-in of the host platform: looks up host services by name; only the workflow service is here. */
package kd.bos.service;

import kd.bos.workflow.service.impl.WorkflowServiceImpl;

public class ServiceFactory {
    public static Object getService(String name) {
        if ("IWorkflowService".equals(name)) {
            return new WorkflowServiceImpl();
        }
        throw new IllegalArgumentException("no service " + name);
    }
}
