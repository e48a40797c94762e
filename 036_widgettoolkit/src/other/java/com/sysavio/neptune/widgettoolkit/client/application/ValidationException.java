/*
 * A NeptuneException holding validation messages, whose getMessage returns the list's toString,
 * such as "[Name is required, Date is invalid]".
 */
package com.sysavio.neptune.widgettoolkit.client.application;

import java.util.ArrayList;
import java.util.List;

public class ValidationException extends NeptuneException {
	private static final long serialVersionUID = 1L;

	private List<String> validationMessages = new ArrayList<String>();	

	public ValidationException() {
		super();
	}
	
	public ValidationException(List<String> validationMessages) {
		setValidationMessages(validationMessages);
	}

	public List<String> getValidationMessages() {
		return validationMessages;
	}

	/**
	 * A null argument clears the current list in place instead of storing null, and that list may
	 * be one a caller passed in earlier. A non-null list is kept by reference.
	 */
	public void setValidationMessages(List<String> validationMessages) {
		if (validationMessages == null){
			this.validationMessages.clear();
		} else {
			this.validationMessages = validationMessages;
		}
	}
	
	@Override
	public String getMessage(){
		return this.validationMessages.toString();
	}
	
}
