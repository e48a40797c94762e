package com.sysavio.neptune.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * getMessage joins only the plain validation messages, in List.toString form.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;
	private List<String> validationMessages = new ArrayList<String>();
	private List<String> localizedValidationMessages = new ArrayList<String>();
	
	
	/**
	 * Constructor.
	 *
	 */
	public ValidationException() {
	}
	
	/**
	 * Constructor.
	 * 
	 * @param validationMessages - The validation message.
	 */
	public ValidationException(List<String> validationMessages) {
		setValidationMessages(validationMessages);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param validationMessages - The validation message.
	 * @param localizedValidationMessages - The localized validation message.
	 */
	public ValidationException(List<String> validationMessages, List<String> localizedValidationMessages) {
		setValidationMessages(validationMessages);
		setLocalizedValidationMessages(localizedValidationMessages);
	}
	
	/**
	 * Get the list of validation messages
	 * @return the validationMessages
	 */
	public List<String> getValidationMessages() {
		return validationMessages;
	}

	/**
	 * Sets the validation messages
	 * 
	 * @param validationMessages the validationMessages to set
	 */
	public void setValidationMessages(List<String> validationMessages) {
		// A null list clears the current messages instead of storing null. A non-null list is kept
		// by reference, so later changes by the caller show here.
		if (validationMessages == null) {
			this.validationMessages.clear();
			return;
		}			
		this.validationMessages = validationMessages;
	}

	/**
	 * Adds a validation message to the existing list of validation messages
	 * 
	 * @param validationMessage the validationMessage to add
	 */
	public void addValidationMessage(String validationMessage) {
		this.validationMessages.add(validationMessage);
	}
	
	/**
	 * Get the localized list of validation messages
	 * @return the localizedValidationMessages
	 */
	public List<String> getLocalizedValidationMessages() {
		return localizedValidationMessages;
	}

	/**
	 * Sets the localized validation messages
	 * 
	 * @param localizedValidationMessages the localized messages to set
	 */
	public void setLocalizedValidationMessages(List<String> localizedValidationMessages) {
		// Unlike validation messages, null is stored as given here.
		this.localizedValidationMessages = localizedValidationMessages;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// For example, messages "a" and "b" give "[a, b]".
		return validationMessages.toString();
	}


}
