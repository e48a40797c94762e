package com.sysavio.neptune.configuration.validation;

import com.sysavio.neptune.configuration.service.JSONToMapConverter;
import com.sysavio.neptune.configuration.service.SettingToJSONConverter;
import com.sysavio.neptune.configuration.settings.entity.ComplexSetting;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;
import com.sysavio.neptune.configuration.settings.validator.ComplexSettingValidator;
import com.sysavio.neptune.configuration.settings.validator.GroupValidator;
import com.sysavio.neptune.configuration.settings.validator.SettingValidator;
import com.sysavio.neptune.configuration.settings.validator.SimpleSettingsValidator;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This service actually launches all the validations on a specific group of settings
 * 
 * 
 */
public class SettingsValidatorService {

   

	protected Set<ValidationGroup> validationsToSkip;
    private final static Logger logger = Logger.getLogger(SettingsValidatorService.class);
   

    public SettingsValidatorService(ValidationGroup...validationsToSkip) {
        // Duplicate groups collapse into one entry.
        this.validationsToSkip = new HashSet<ValidationGroup>(validationsToSkip.length);
        for( ValidationGroup validation : validationsToSkip ) {
            this.validationsToSkip.add(validation);
        }
        
    }
    
    public SettingsValidatorService() {
        // Immutable empty set, so no group-level check is skipped.
        this.validationsToSkip = Collections.emptySet();
    }

    /**
	 * Executes all the validations for a given setting
	 * @param parentPath the path of the parent setting, empty for top-level settings
	 * @param def the setting definition
	 * @param values the values submitted
	 * @return a list of validation results
	 */
	protected List<ValidationResult> validateSetting(String parentPath, SettingDefinition def, Map<String, String> values){
	    List<ValidationResult> errors = new ArrayList<ValidationResult>();
	    
	    String currentPath = def.getName();
	    
	    // Paths are dot-joined. For example, parent "a" and name "b" give "a.b"; top-level
	    // settings pass "" and keep their bare name.
	    if(!parentPath.isEmpty()){
	        currentPath = parentPath + "." + currentPath;
	    }
	    
	    if(def instanceof ComplexSetting) {
	        ComplexSetting complex = (ComplexSetting)def;
	        
	        //see if this a array of complex values with two or more max items, so we need to handle
	        //this so the flat criteria key name has a [n] appended to it during validation
	        boolean isArray = complex.getMax() == null || complex.getMax() > 1;
	        
	        //case when this is a descendent setting (not a top-level complex setting)
	        //but one with content so we need to check if the complex setting
	        //is an array or not
	        isArray = !parentPath.isEmpty() && isArray;
	        // Array keys have the form "path[i].child". The highest index found sets how many
	        // elements are validated.
	        if(isArray){	                
	            int arrayLength = -1;
	            String arrayStart = currentPath + "[";
	            
	            // For keys "a.b[0].x" and "a.b[2].y", arrayLength is 2, and indices 0, 1 and 2 are
	            // all validated. Any key with the prefix must carry an integer index followed by
	            // ']', or parsing throws.
	            for(String key : values.keySet()) {
                    if(key.startsWith(arrayStart)) {
                        int arrayCloseIndex = key.indexOf("]", arrayStart.length());
                        String currentIndexStr = key.substring(arrayStart.length(), arrayCloseIndex);
                        int currentIndex = Integer.parseInt(currentIndexStr);
                        if(currentIndex > arrayLength) {
                            arrayLength = currentIndex;
                        }
                    }
	            }
	            
	            // With no matching keys arrayLength stays -1, so no element is validated.
	            if(arrayLength >= 0) {
    	            for(int i = 0; i <= arrayLength; i++) {
    	                for(SettingDefinition sub : complex.getSettings()) {
    	                    String currentIndexedPath = currentPath + "[" + i + "]";
    	                    errors.addAll(this.validateSetting(currentIndexedPath, sub, values));
    	                }    	                
    	            }
	            }
	        }else {
	            for( SettingDefinition sub : complex.getSettings()) {
                    errors.addAll(this.validateSetting(currentPath, sub, values));
                }
	        }
	    }else if(values.containsKey(currentPath)) {
	        List<Class<? extends SettingValidator>> validators = SettingsValidatorFactory.getInstance().getValidatorsFor(def);		
	        SettingValidator validator = null;
	        
	        if(validators != null) {
                for(Class<? extends SettingValidator> validatorClass : validators) {
                    //Instantiate the validator
                    validator = null;
                    try {
                        validator = validatorClass.newInstance(); 
                    }catch(Exception e) {
                        logger.error("Error instantiating validator class: " + validatorClass.getCanonicalName(), e);
                    }
                    
                    if(validator != null) {
                        try {
                            validator.setOtherSettingsValues(values);	//used for conditional validation rules
                            
                          	ValidationResult result = validator.validate(def, values.get(currentPath));
                            if(result.hasFailed()){
                                errors.add(result);
                                //we always break the loop as long as a validation has failed, regardless of the severity level
                                break;
                            }   
                        }catch(Exception e) {
                            // A validator that throws is logged and does not count as a failure,
                            // so the next validator still runs.
                            logger.error("Error running validation: " + validatorClass.getCanonicalName() + " for setting: " + def.getName(), e);
                        }
                        
                    }   
                }
	        }	        	
	    }
	    return errors;	    
	}
    
	
	/**
	 * Validates a group of settings as a whole
	 * @param group the setting group
	 * @return a list of validation results
	 */
	public List<ValidationResult> validateSettings(SettingGroup group, Map<String, String> values) {
		List<ValidationResult> errors = new ArrayList<ValidationResult>();		
	
		// The values are round-tripped through JSON into a flat indexed map, which only complex
		// settings use; simple settings are checked against the raw values.
		SettingToJSONConverter settingToJSON = new SettingToJSONConverter(group, values);
		JSONToMapConverter jsonToMap = new JSONToMapConverter(settingToJSON.convert());
		
		// Consistency errors come first in the result, ahead of the per-setting errors.
		errors.addAll(validateGroupConsistency(group, values));
		
		for(SettingDefinition def : group.getSettings()){
			errors.addAll(this.validateSetting(""/*parentPath*/, def, def instanceof ComplexSetting ? jsonToMap.convert() : values));				
		}
		
		return errors;
	}
	
	/**
	 * Validates the group as a whole, to ensure that all values provided are consistent
	 * with the configured settings in the group
	 * @param group the Group definition object
	 * @param values the values submitted
	 * @return a list of validation errors or an empty list, if no errors are present
	 */
	protected List<ValidationResult> validateGroupConsistency(SettingGroup group, Map<String, String> values) {
	    // Immutable empty list, returned when the check for this group kind is skipped.
	    List<ValidationResult> errors = Collections.emptyList();
	    if( group.getSettings() == null || group.getSettings().isEmpty() ) {
	        return Collections.emptyList();
	    }
	    
	    // Only the first setting's type decides which group validator runs, so a group is treated
	    // as all complex or all simple.
	    SettingDefinition def = group.getSettings().get(0);
	    GroupValidator o = null;
	    
	    if( def instanceof ComplexSetting ) {
	        if( !validationsToSkip.contains(ValidationGroup.COMPLEX_GROUP_UNDEFINED_SETTINGS) )
	            o = new ComplexSettingValidator();
	    } else {
	        if( !validationsToSkip.contains(ValidationGroup.SIMPLE_GROUP_UNDEFINED_SETTINGS) )
	            o = new SimpleSettingsValidator();
	    }
	    
	    if( o != null )
	        errors = o.validate(group, values);
	    return errors;
	}
	
	
	
	
	
}
