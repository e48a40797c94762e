/*
 * Holds setting definitions as one in-memory list of groups, sorted by first display name, plus a
 * map from path to group. saveSettingDefinitions must run before path lookups or ancestor
 * expansion can find anything, because the map starts empty. A search tests every group against
 * display names, setting names and help text. It then adds each match's ancestors so results can
 * form a tree. A separate set records group paths flagged with errors.
 */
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

    //Master list of settings definitions
    private List<SettingGroup> settings = new ArrayList<SettingGroup>();

    //Map of settings definitions by group path
    private Map<String, SettingGroup> settingsMap = Collections.emptyMap();

    //Set of groups having errors after initialization
    private Set<String> groupsWithErrors = new HashSet<String>();
    
    //Instance of this singleton
    private static SettingsDefinitionDAO instance = new SettingsDefinitionDAO();

    private SettingsDefinitionDAO() {};

    /**
     * Appends rather than replaces, then re-sorts and rebuilds the whole path map; if two groups
     * share a path, both stay in the list but the later one in sorted order wins in the map.
     */
    public void saveSettingDefinitions(List<SettingGroup> newSettings) {
        settings.addAll(newSettings);
        sortSettings(settings);

        //populate setting definitions by path map
        settingsMap = new HashMap<String, SettingGroup>(settings.size());
        for (SettingGroup group : settings) {
            settingsMap.put(group.getPath(), group);
        }
    }

    /**
     * Sorts in place, case-insensitively, by the first display name's value; a group without
     * display names compares as an empty string, so it sorts first. Example: "beta", "Alpha" and
     * an unnamed group end up as unnamed, Alpha, beta.
     */
    private void sortSettings (List<SettingGroup> settings) {
        Collections.sort(settings, new Comparator<SettingGroup>() {
            public int compare(SettingGroup o1, SettingGroup o2) {
                String o1Name = "";
                String o2Name="";
                if (o1.getDisplayName() != null && !o1.getDisplayName().isEmpty()) {
                    o1Name = o1.getDisplayName().get(0).getValue();
                }

                if (o2.getDisplayName() != null && !o2.getDisplayName().isEmpty()) {
                    o2Name = o2.getDisplayName().get(0).getValue();
                }
                return o1Name.compareToIgnoreCase(o2Name);
            }
        });
    }

    /**
     * Returns the live master list, not a copy.
     */
    public List<SettingGroup> getAllSettingDefinitions() {
        return settings;
    }

    public List<SettingGroup> getSettingDefinitionsByPath(String path) {
        return Collections.emptyList();
    }

    /**
     * Expects the filter already upper-cased, as findSettingDefinitions does, because only the
     * stored value is upper-cased; each test is a substring match.
     */
    protected boolean find(String filter, List<LocalizedString> list) {

        for (LocalizedString ls : list) {
            if (ls.getValue().toUpperCase().contains(filter)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A group matches on its own display names, or else on the first of its settings that matches.
     */
    protected boolean find(String filter, SettingGroup group) {
        boolean matches = false;

        if (find(filter, group.getDisplayName())) {
            matches = true;
        } else {
            for (SettingDefinition def : group.getSettings()) {
                matches = find(filter, def);
                if (matches) {
                    break;
                }
            }
        }

        return matches;
    }

    /**
     * Tries the name, then display names, then help text, stopping at the first that contains the
     * filter.
     */
    protected boolean find(String filter, SettingDefinition set) {
        boolean matches = false;
        if (set.getName().toUpperCase().contains(filter)) {
            matches = true;
        } else if (find(filter, set.getDisplayName())) {
            matches = true;
        } else if (find(filter, set.getHelpText())) {
            matches = true;
        }

        return matches;
    }

    /**
     * Results are keyed by path, so a group that both matches and is an ancestor of another match
     * appears once. Example: if group a/b with parent a matches, the result holds a/b and a,
     * sorted by display name.
     */
    public List<SettingGroup> findSettingDefinitions(String filter) {
        List<SettingGroup> allSettings = getAllSettingDefinitions();
        filter = filter.toUpperCase();
        Map<String, SettingGroup> filteredMap = new HashMap<String, SettingGroup>();
        for (SettingGroup group : allSettings) {
            boolean matches = find(filter, group);
            if (matches) {
                filteredMap.put(group.getPath(), group);
                if (group.getParentPath() != null) {
                    addMissingParent(filteredMap, group.getParentPath());
                }
            }
        }

        List<SettingGroup> filteredSettings = new ArrayList<SettingGroup>(filteredMap.values());
        sortSettings(filteredSettings);

        return filteredSettings;
    }

    /**
     * Matching on parent path is exact and case-sensitive, so only direct children are returned,
     * not deeper descendants.
     */
    public List<SettingGroup> findSettingDefinitionsByParentPath(String filter) {
        List<SettingGroup> allSettings = getAllSettingDefinitions();
        Map<String, SettingGroup> filteredMap = new HashMap<String, SettingGroup>();
        for (SettingGroup group : allSettings) {
            if (filter.equals(group.getParentPath())) {
                filteredMap.put(group.getPath(), group);
            }
        }

        List<SettingGroup> filteredSettings = new ArrayList<SettingGroup>(filteredMap.values());
        sortSettings(filteredSettings);
        return filteredSettings;
    }

    /**
     * Walks upward through settingsMap, adding each ancestor until a group has no parent path or a
     * path is absent from the map.
     */
    protected void addMissingParent(Map<String, SettingGroup> filteredMap, String parentPath) {
        SettingGroup parent = settingsMap.get(parentPath);
        if (parent != null) {
            filteredMap.put(parent.getPath(), parent);
            if (parent.getParentPath() != null) {
                addMissingParent(filteredMap, parent.getParentPath());
            }
        }
    }


    public SettingGroup getSettingDefinitionsForGroup(String path) {
        return settingsMap.get(path);
    }

    public void setGroupWithErrors(String path) {
        groupsWithErrors.add(path);
    }

    /**
     * Returns the live set, so callers see later additions and removals.
     */
    public Set<String> getGroupsWithErrors() {
        return groupsWithErrors;
    }

    public static SettingsDefinitionDAO getInstance() {
        return instance;
    }

    public void clearGroupErrors(String path) {
        groupsWithErrors.remove(path);
    }
    
    

}
