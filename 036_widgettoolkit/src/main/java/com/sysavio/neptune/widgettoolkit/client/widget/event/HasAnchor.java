package com.sysavio.neptune.widgettoolkit.client.widget.event;

/**
 * anchor related method of a anchor container
 * 
 */
public interface HasAnchor {

  /**
   * @return the anchor for the container
   */
  String getAnchor();

  /**
   * @param anchor the anchor to set into this container
   */
  void setAnchor(String anchor);

}
