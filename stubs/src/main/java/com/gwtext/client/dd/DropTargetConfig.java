package com.gwtext.client.dd;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: options
 * of a drop target. The stand-in drop targets need none, so it has no members.
 */
public class DropTargetConfig {
}
