/*
 * Marker type with no methods, so implementing it adds no behavior.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

public interface OrderFeature {
}
