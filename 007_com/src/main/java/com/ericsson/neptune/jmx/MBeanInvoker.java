package com.ericsson.neptune.jmx;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Invokes operations of MBeans registered in the platform MBean server.
 */
public class MBeanInvoker {

	private final MBeanServer mbeanServer;

	public MBeanInvoker() {
		this(ManagementFactory.getPlatformMBeanServer());
	}

	public MBeanInvoker(MBeanServer mbeanServer) {
		this.mbeanServer = mbeanServer;
	}

	/**
	 * @param objectName the object name of the MBean
	 * @param operationName the operation name
	 * @param params the arguments
	 * @param signature the class names of the operation's parameter types, one per argument
	 * @return the result of the operation
	 * @throws Exception if the name is malformed, the MBean is not registered or the operation fails
	 */
	public Object invokeOperation(String objectName, String operationName, Object[] params, String[] signature)
			throws Exception {
		return mbeanServer.invoke(new ObjectName(objectName), operationName, params, signature);
	}
}
