package com.sysavio.neptune.settings.ejb.dao;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsDefinitionDAO {


    private List<SettingGroup> settings = new ArrayList<SettingGroup>();
    private Map<String, SettingGroup> settingsMap = Collections.emptyMap();
    private Set<String> groupsWithErrors = new HashSet<String>();

    private static SettingsDefinitionDAO instance = new SettingsDefinitionDAO();

    private SettingsDefinitionDAO(){

    }

    /**
     * Save setting definitions. The given groups are added to the existing ones, and the lookup map by path is rebuilt.
     * @param settings - list of settings.
     */
    public void saveSettingDefinitions(List<SettingGroup> settings){
        this.settings.addAll(settings);
        sortSettings(this.settings);
        settingsMap = new HashMap<String, SettingGroup>(this.settings.size());
        for(SettingGroup group: this.settings){
            settingsMap.put(group.getPath(), group);
        }
    }


    private void sortSettings(List<SettingGroup>settings){
        // sort the Settings by display name
        Collections.sort(settings, new Comparator<SettingGroup>() {
            @Override
            public int compare(SettingGroup o1, SettingGroup o2) {

                String o1Name = "";
                String o2Name = "";
                if(o1.getDisplayName() != null && !o1.getDisplayName().isEmpty()){
                    o1Name = o1.getDisplayName().get(0).getValue();
                }

                if(o2.getDisplayName() != null && !o2.getDisplayName().isEmpty()){
                    o2Name = o2.getDisplayName().get(0).getValue();
                }

                return o1Name.compareToIgnoreCase(o2Name);
            }
        });
    }

    /**
     * Get all setting definitions.
     * @return the list of definitions.
     */
    public List<SettingGroup> getAllSettingDefinitions(){
        return settings;
    }

    protected boolean find(String filter, List<LocalizedString> list){
        for(LocalizedString ls: list){
            if(ls.getValue().toUpperCase().contains(filter)){
                return true;
            }
        }

        return false;
    }

    protected boolean find(String filter, SettingGroup group){
        boolean matches = false;
        // Setting Group display names
        if(! find(filter, group.getDisplayName())){
            // otherwise check all of its Settings
            for(SettingDefinition def: group.getSettings()){
                matches = find(filter, def);
                if(matches){
                   break;
                }
            }

        }else{
            matches = true;
        }

        return matches;
    }

    protected boolean find(String filter, SettingDefinition set){
        boolean matches = false;
        // check the Setting definition name
        if(set.getName().toUpperCase().contains(filter)){
            matches = true;
        }else{
            // check the display name and help text
            if(find(filter, set.getDisplayName()) ||
                    find(filter, set.getHelpText())){
                matches = true;
            }
        }

        return matches;
    }
    /**
     * Find the setting defintions that contain the specified substring. The three fields that it searches are:
     * {@link com.sysavio.neptune.configuration.settings.entity.SettingDefinition#getDisplayName()}
     * {@link com.sysavio.neptune.configuration.settings.entity.SettingDefinition#getHelpText()}
     * {@link com.sysavio.neptune.configuration.settings.entity.SettingDefinition#getName()}
     * @param filter - the substring of text to search the Settings for
     * @return the list of matching settings, will return an empty list if none are found.
     */
    public List<SettingGroup> findSettingDefinitions(String filter){
        // Since we are possibly working with multiple SettingGroups, we need a map for each parent-setting
        // pair so we can also return those parents matched
        List<SettingGroup> allSettings = getAllSettingDefinitions();
        filter = filter.toUpperCase();
        // the setting should contain the parent so we don't have to created our own structure to contain it
        Map<String, SettingGroup> filteredMap = new HashMap<String, SettingGroup>();
        for(SettingGroup group: allSettings){

            if(find(filter, group)){
                filteredMap.put(group.getPath(), group);
                if(group.getParentPath() != null){
                    addMissingParent(filteredMap, group.getParentPath());
                }
            }

        }

        List<SettingGroup> filteredSettings = new ArrayList<SettingGroup>(filteredMap.values());
        sortSettings(filteredSettings);
        return filteredSettings;
    }

    /**
     * Utility method to grab all parents of the setting group
     * @param filteredMap - matched setting group map
     * @param parentPath - setting group path to find.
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
        return  settingsMap.get(path);
    }

    public void setGroupWithErrors(String path){
        groupsWithErrors.add(path);
    }

    public Set<String> getGroupsWithErrors(){
        return groupsWithErrors;
    }



    public  static SettingsDefinitionDAO getInstance(){
        return instance;
    }

    public void clearGroupErrors(String path){
        groupsWithErrors.remove(path);
    }
}
