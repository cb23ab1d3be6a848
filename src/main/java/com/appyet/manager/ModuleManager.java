package com.appyet.manager;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;

/**
 * The module on screen.
 */
public class ModuleManager {

    public final ApplicationContext appContext;

    public ModuleManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    public Module getModule(long moduleId) {
        // Looked up in the data manager at each call; nothing is cached here.
        return appContext.dataManager.getModule(moduleId);
    }

    /**
     * Remembers the module now on screen (-1 = none) as the last opened one.
     */
    public void setCurrentModule(Long moduleId) {
        // Stored as LastModuleId in the preferences, which write it asynchronously.
        appContext.preferences.setLastModuleId(moduleId);
    }
}
