/*
 * Builds one component description from every IExternalModuleProvider that ServiceLoader finds.
 * Named locations, portlets and menu items from each provider are merged straight into the
 * component. Modules are first grouped by name so that discardInvalidModules can drop any name
 * offered more than once, any name that is not purely alphanumeric, any module without permissions
 * and any module with a badly named permission. The modules that pass are set on the component,
 * and all rejections are logged together as one error report.
 */
package com.sysavio.neptune.authorization.ejb;

import com.ericsson.neptune.component.entity.BasicComponent;
import com.ericsson.neptune.component.entity.IComponent;
import com.ericsson.neptune.component.entity.IMenuItem;
import com.ericsson.neptune.component.entity.IPortlet;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IExternalModuleProvider;
import com.sysavio.neptune.authorization.service.IModuleSynchronizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.regex.Pattern;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class ModuleSynchronizer implements IModuleSynchronizer {

  private static final Logger logger = Logger.getLogger(ModuleSynchronizer.class);
  /**
   * The whole name must match, so "Billing2" passes and "Billing_2" or "Billing 2" fails, which
   * means valid names contain no underscore.
   */
  private static final Pattern NAME_PATTERN = Pattern.compile("\\p{Alnum}+");
  private static final String NEW_LINE = System.getProperty("line.separator");

  public IComponent getComponent() {
    BasicComponent component = new BasicComponent();
    Map<String, List<ComponentModule>> moduleMap = new HashMap<String, List<ComponentModule>>();
    // A new loader is created on each call, so providers are discovered and instantiated afresh
    // every time.
    ServiceLoader<IExternalModuleProvider> providerLoader = ServiceLoader
        .load(IExternalModuleProvider.class);
    for (IExternalModuleProvider moduleProvider : providerLoader) {
      Collection<IModule> providedModules = moduleProvider.getModules();
      if (providedModules != null) {
        for (IModule module : providedModules) {
          // A null name becomes a null HashMap key and is caught later by the validation.
          String moduleName = module.getName();
          ComponentModule componentModule = new ComponentModule(moduleProvider, module);
          // initialize the module list for this module name if necessary
          List<ComponentModule> componentModules = moduleMap.get(moduleName);
          if (componentModules == null) {
            componentModules = new ArrayList<ComponentModule>();
            moduleMap.put(moduleName, componentModules);
          }
          componentModules.add(componentModule);
        }
      }
      Map<String, String> namedLocations = moduleProvider.getNamedLocations();
      if (namedLocations != null) {
        // putAll lets a later provider in ServiceLoader order overwrite an earlier provider's
        // value for the same location key.
        component.getNamedLocations().putAll(namedLocations);
      }

      List<IPortlet> portlets = moduleProvider.getPortlets();
      if (portlets != null) {
        // Portlets and menu items are appended without any duplicate check.
        component.getPortlets().addAll(portlets);
      }

      List<IMenuItem> menus = moduleProvider.getMenuItems();
      if (menus != null) {
        component.getMenus().addAll(menus);
      }
    }
    // discard any modules with duplicate names, or permissions with
    // invalid names, an invalid name is one that is null, or does not
    // consist of at least one alphanumeric character, and log an
    // error
    discardInvalidModules(moduleMap);

    // populate a map of names to modules now that processing is
    // complete
    Map<String, IModule> validModuleMap = new HashMap<String, IModule>();
    for (String moduleName : moduleMap.keySet()) {
      List<ComponentModule> componentModules = moduleMap.get(moduleName);
      // After discarding, every remaining list holds exactly one entry, so index 0 is that module.
      validModuleMap.put(moduleName, componentModules.get(0).module);
    }
    component.setModules(validModuleMap.values());
    return component;
  }

  private void discardInvalidModules(Map<String, List<ComponentModule>> moduleMap) {
    // Invalid names are collected first and removed only after the loop, because removing keys
    // while iterating keySet would fail.
    Set<String> invalidModuleNames = new HashSet<String>();
    StringBuilder errorReport = new StringBuilder();
    errorReport.append("Module synchronization error report: ");
    errorReport.append(NEW_LINE);
    for (String moduleName : moduleMap.keySet()) {
      List<ComponentModule> componentModules = moduleMap.get(moduleName);
      // A duplicated name drops every copy. If two providers both offer "Billing", neither is kept
      // and the report lists both provider classes.
      if (componentModules.size() > 1) {
        invalidModuleNames.add(moduleName);
        errorReport.append("\tModule[name='").append(moduleName);
        errorReport.append("', providerImpl={");
        boolean first = true;
        for (ComponentModule componentModule : componentModules) {
          if (first) {
            first = false;
          } else {
            errorReport.append(", ");
          }
          errorReport.append(componentModule.moduleProvider.getClass().getName());
        }
        errorReport.append("}] does not have a unique name(");
        errorReport.append(componentModules.size());
        errorReport.append(" duplicates).");
        errorReport.append(NEW_LINE);
      } else {
        // A null name reaches this test only when a single module carries it, because two
        // null-named modules go to the duplicate branch.
        if (moduleName == null || !NAME_PATTERN.matcher(moduleName).matches()) {
          invalidModuleNames.add(moduleName);
          errorReport.append("\t").append(componentModules.get(0));
          errorReport.append(" does not have a valid name, ");
          errorReport.append("the name must consist of 1 or more alphanumeric characters.");
          errorReport.append(NEW_LINE);
        } else {
          ComponentModule componentModule = componentModules.get(0);
          List<IPermission> permissions = componentModule.module.getPermissions();
          // A null permission list is treated as empty and rejects the module.
          int permissionCount = permissions == null ? 0 : permissions.size();
          if (permissionCount == 0) {
            invalidModuleNames.add(moduleName);
            errorReport.append("\t").append(componentModule);
            errorReport.append(" does not have any permissions.");
            errorReport.append(NEW_LINE);
          } else {
            // Each bad permission gets its own report line, while the set records the module name
            // once.
            for (IPermission permission : permissions) {
              String name = permission.getName();
              if (name == null || NAME_PATTERN.matcher(name).matches() == false) {
                invalidModuleNames.add(moduleName);
                errorReport.append("\t").append(componentModule);
                errorReport.append(" contains a permission with invalid name: '");
                errorReport.append(name).append("', ");
                errorReport.append("the name must consist of 1 or more ");
                errorReport.append("alphanumeric characters.");
                errorReport.append(NEW_LINE);
              }
            }
          }
        }
      }
    }
    // The report is logged only when something was rejected.
    if (invalidModuleNames.size() > 0) {
      logger.error(errorReport.toString());
      for (String name : invalidModuleNames) {
        moduleMap.remove(name);
      }
    }
  }

  /**
   * Pairs a module with the provider that supplied it, so that duplicate reports can name the
   * provider classes. Its toString forms the prefix of each single-module report line.
   */
  private class ComponentModule {
    private IExternalModuleProvider moduleProvider;
    private IModule module;

    public ComponentModule(IExternalModuleProvider moduleProvider, IModule module) {
      this.moduleProvider = moduleProvider;
      this.module = module;
    }

    @Override
    public String toString() {
      String desc = "Module[name='" + module.getName()
          + "', providerImpl=" + moduleProvider.getClass().getName() + "]";
      return desc;
    }
  }
}
