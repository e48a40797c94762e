/*
 * A jBPM action that asks the current token to stop, unless the token sits on a task node inside a
 * NodeGroup.
 */
package com.sysavio.workflow.exe.cease;

import com.sysavio.workflow.core.AbstractTaskNode;
import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.NodeGroup;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.SuperState;
import org.jbpm.graph.exe.ExecutionContext;

public class WorkOrderStopActionHandler implements ActionHandler {

	public void execute(ExecutionContext ec) throws Exception {
	    CustomToken token = (CustomToken)ec.getToken();
		Node nextNode = token.getNode();
		if (shouldResponseToStop(nextNode)) {
			token.tryStop();
		}
	}

	/**
	 * only do stop when the node isn't inside a node group
	 */
	private boolean shouldResponseToStop(Node nextNode) {
		if (nextNode instanceof AbstractTaskNode) {
			AbstractTaskNode n = (AbstractTaskNode) nextNode;
			SuperState superState = n.getSuperState();
			// Both checks are needed. A task node whose super state is a NodeGroup containing it
			// is skipped. Any non-task node, or a task node with no NodeGroup around it, gets
			// tryStop.
			boolean nodeInNodeGroup = superState instanceof NodeGroup && superState.containsNode(nextNode);
			return !nodeInNodeGroup;
		}
		return true;
	}

}
