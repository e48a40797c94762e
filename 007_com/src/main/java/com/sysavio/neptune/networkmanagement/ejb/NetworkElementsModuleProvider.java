/*
 * Offers the "BC" (Business Continuance) authorization module with one Administer permission, only
 * when the network elements service reports High Availability as licensed; otherwise it returns an
 * empty collection.
 */
package com.sysavio.neptune.networkmanagement.ejb;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.networkelements.service.INetworkElementsService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.Collection;

public class NetworkElementsModuleProvider implements IModuleProvider {

	@Override
	public Collection<IModule> getModules(){
		// The service is looked up by its local name on each call, so the license answer comes
		// from that service's own cache.
		INetworkElementsService service = InjectionUtil.injectInstance( "cms/NetworkElementsService/local", INetworkElementsService.class );
		ArrayList<IModule> modules = new ArrayList<IModule>();
		//The module is only offered when High Availability is licensed
		if (service.isHighAvailabilityModuleLicensed()) {
			String moduleName = "BC";
			IModule userModule = new BasicModule( moduleName, "Business Continuance" );
			userModule.getPermissions().add( new BasicPermission( "Administer", "Administer", moduleName ) );
			modules.add( userModule );
		}
		return modules;
	}
	
}
