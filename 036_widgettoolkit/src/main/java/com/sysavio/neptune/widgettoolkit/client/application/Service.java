package com.sysavio.neptune.widgettoolkit.client.application;

/**
 * <p>A Service represents a class of code that provides client-side functionality to other
 * features of the Neptune Application.  A service provides some level of functionality
 * that is separate and distinct from that of GUI components.</p>
 */
public interface Service {

}
