/*
 * Holds the setting group definitions in memory behind one shared instance and answers lookups and
 * keyword searches over them. saveSettingDefinitions appends groups, re-sorts the whole list by
 * first display name, and rebuilds the path-keyed map that getSettingDefinitionsForGroup and
 * addMissingParent read. findSettingDefinitions checks every group against the keyword, using
 * localized and default group and setting text, and then pulls in each matching group's ancestors
 * through that map. A separate set records the paths of groups flagged with errors.
 */
package com.sysavio.neptune.settings.ejb.dao;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;
import com.sysavio.neptune.configuration.settings.entity.SettingVisibility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 
 * Pojo Data Store for the setting definitions.
 *
 */
public class SettingsDefinitionDAO {
    /**
     * Grows across every save and is handed out directly by getAllSettingDefinitions, so callers
     * see later additions and re-sorting.
     */
    private List<SettingGroup> settings = new ArrayList<SettingGroup>();
    /**
     * Starts empty, so lookups made before the first save return null. Each save replaces it with
     * a new map.
     */
    private Map<String, SettingGroup> settingsMap = Collections.emptyMap();
    private Set<String> groupsWithErrors = new HashSet<String>();

    private static SettingsDefinitionDAO instance = new SettingsDefinitionDAO();
    
    private SettingsDefinitionDAO(){
               
    }
    
    /**
     * Groups are appended and never replaced, so the same path saved twice gives two list entries,
     * while the map keeps only the one that comes last in sorted order.
     */
    public void saveSettingDefinitions(List<SettingGroup> newSettings){
        settings.addAll(newSettings);
        sortSettings(settings);

        // Rebuilt from the full sorted list, so the map also covers groups from earlier saves.
        settingsMap = new HashMap<String, SettingGroup>(settings.size());

        for(SettingGroup group : settings){
            settingsMap.put(group.getPath(), group);
        }
    }
    
    private void sortSettings(List<SettingGroup> settings){
        // Sorts in place. Collections.sort is stable, so groups with equal names keep their
        // relative order.
        Collections.sort(settings, new Comparator<SettingGroup>(){
            public int compare(SettingGroup o1, SettingGroup o2){
                String o1Name = "";
                String o2Name = "";
                
                // A group without display names sorts as the empty string and comes first. For
                // example, "beta", an unnamed group and "Alpha" sort as unnamed, "Alpha", "beta",
                // because the comparison ignores case.
                if(o1.getDisplayName() != null && ! o1.getDisplayName().isEmpty()){
                    // sort according to the first entry
                	o1Name = o1.getDisplayName().get(0).getValue();
                }
                
                if(o2.getDisplayName() != null && ! o2.getDisplayName().isEmpty()){
                    // sort according to the first entry
                	o2Name = o2.getDisplayName().get(0).getValue();
                }
                
                return o1Name.compareToIgnoreCase(o2Name);
            }
        });
    } 
    
    public List<SettingGroup> getAllSettingDefinitions(){
    	return settings;
    }
    
    public List<SettingGroup> getSettingDefinitionsByPath(String path){
    	return Collections.emptyList();
    }

    /**
     * Search on value field. The filter is expected in upper case.
     * @param filter
     * @param list
     */
    protected boolean find(String filter, List<LocalizedString> list){
    	// The filter must already be upper case, since only each value is upper-cased (with the
    	// default locale) before the substring test; a lower-case filter such as "ab" would never
    	// match "Abc".
    	for(LocalizedString ls : list){
    		if( ls.getValue().toUpperCase().contains(filter) ){
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * return if any of the following matches with the the search key word:
     * 	- group name 
     * 	- setting name
     * 	- setting help text
     * @param filter
     * @param group
     * @param currentLocale
     */
    protected boolean find(String filter, SettingGroup group, String currentLocale){
        String searchKeyWord = StringUtils.trim(filter); 

        // check against the group name
        String defaultGroupName	= group.getDisplayName().get(0).getValue();
        // The group's localized name is looked up by group path, with the first display name
        // passed as the default text.
        String localizedGroupName   = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(group.getPath(), defaultGroupName, currentLocale);
        // A locale string such as "en_US" is parsed so that upper-casing in isMatch follows that
        // locale's rules.
        Locale locale   	    = LocaleUtils.toLocale(currentLocale);
        
        if( isMatch(localizedGroupName, searchKeyWord, locale) ){
            return true;
        }
        
        // check the group settings
        boolean matched			    = false;

        // Stops at the first visible setting that matches. A group whose settings are all hidden
        // can match only by its group name.
        for(SettingDefinition def : group.getSettings()){
            // Skip hidden settings
            if(SettingVisibility.hidden == def.getVisibility()) {
                continue;
            }
            
            // extract setting name, help text from the definition
            String settingDisplayName = def.getDisplayName().get(0).getValue();
            // Only the first display name and the first help text are localized, so both lists
            // must be non-empty.
            String settingHelpText = def.getHelpText().get(0).getValue();
            
            // localize it
            String fullPathName  	= group.getPath() + "." + def.getName();            
            // The key for setting text is group path, a dot, then setting name; for example, group
            // "mail.smtp" with setting "host" gives "mail.smtp.host".
            String localizedSettingName  = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(fullPathName, settingDisplayName, currentLocale);            
            String localizedHelpTextName = ServiceMessageBundleUtil.getSettingsLocaleHelpText(fullPathName, settingHelpText, currentLocale);
            
            // check against the localied string based on the current Locale 
            if(   isMatch(localizedSettingName, searchKeyWord, locale) 
    		   || isMatch(localizedHelpTextName, searchKeyWord, locale)){
                    matched = true;
                    break;
            }
            
            // check against the default string before localization.
            if( find(searchKeyWord, def) ){
                matched = true;
                break;
            }
        }

        return matched;
    }

    private boolean isMatch(String value, String filter, Locale locale){
    	// Both sides are upper-cased with the same locale, which makes the test case-insensitive
    	// under that locale's rules.
    	return value.toUpperCase(locale).contains(filter.trim().toUpperCase(locale));      
    }
    
    protected boolean find(String filter, SettingDefinition set){
        // A null or blank filter becomes the empty string, which every name contains, so every
        // definition matches.
        String keyword 	        = StringUtils.trimToEmpty(filter).toUpperCase();
        boolean matches         = false;

        // Unlike the localized check above, this searches every entry of the display name and help
        // text lists, not only the first.
        if(set.getName().toUpperCase().contains(keyword) ||
            find(keyword, set.getDisplayName()             ) ||
            find(keyword, set.getHelpText()                )){

            matches = true;
        }

        return matches;
    }

    /**
     * find matching groups along with their parent groups
     * @param filter
     */
    public List<SettingGroup> findSettingDefinitions(String filter){
    	
    	String currentLocale 		   = findCurrentLocale();
        List<SettingGroup> allSettings = getAllSettingDefinitions();
        // Keyed by path, so a group that matches directly and is also added as an ancestor appears
        // only once.
        Map<String, SettingGroup> filteredMap = new HashMap<String, SettingGroup>();

        for(SettingGroup group : allSettings){
            if(find(filter, group, currentLocale)){
                filteredMap.put(group.getPath(), group);
                if( group.getParentPath() != null ){
                    // Each match brings in its ancestors. For example, group c with parent b,
                    // whose parent is a, adds b and a as well.
                    addMissingParent(filteredMap, group.getParentPath());
                }
            }
        }

        List<SettingGroup> filteredSettings = new ArrayList<SettingGroup>(filteredMap.values());

        sortSettings(filteredSettings);

        return filteredSettings;
    }

    private String findCurrentLocale(){
        String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();
        
        // Falls back to en_US when the thread has no locale value, whether null or empty.
        if(StringUtils.isEmpty(currentLocale)){
            // set default locale
            currentLocale = "en_US";        
        }

        return currentLocale;
    }
    
    /**
     * Returns only direct children by exact parent-path equality. The filter must be non-null, and
     * groups without a parent never match.
     */
    public List<SettingGroup> findSettingDefinitionsByParentPath(String filter){
        List<SettingGroup> allSettings = getAllSettingDefinitions();
        Map<String, SettingGroup> filteredMap = new HashMap<String, SettingGroup>();

        for(SettingGroup group : allSettings){
            if(filter.equals(group.getParentPath())){
                filteredMap.put(group.getPath(), group);
            }
        }

        List<SettingGroup> filteredSettings = new ArrayList<SettingGroup>(filteredMap.values());

        sortSettings(filteredSettings);
        
        return filteredSettings;
    }

	/**
	 * Climbs the parent chain through settingsMap and stops at the first path that was never saved
	 * or at a group with no parent.
	 */
	protected void addMissingParent(Map<String, SettingGroup> filteredMap, String parentPath){
		SettingGroup parent = settingsMap.get(parentPath);
		if(parent != null){
			filteredMap.put(parent.getPath(), parent);

			if(parent.getParentPath() != null){
				addMissingParent(filteredMap, parent.getParentPath());
			}
		}
	}
    
    public SettingGroup getSettingDefinitionsForGroup(String path){
    	return settingsMap.get(path);
    }
    
    public void setGroupWithErrors(String path){
    	groupsWithErrors.add(path);
    }
    
    public Set<String> getGroupsWithErrors(){
    	// Returns the live set, so changes made through setGroupWithErrors and clearGroupErrors
    	// show up in it.
    	return groupsWithErrors;
    }

    public static SettingsDefinitionDAO getInstance(){
        return instance;
    }
    
    public void clearGroupErrors(String path){
    	groupsWithErrors.remove(path);
    }
}
