/*
 * Creates import plugins by reflection from a fully qualified class name, which must name an
 * IImportPlugin implementation with an accessible no-argument constructor.
 */
package com.garralin.webstore.input.plugin;

import com.garralin.webstore.input.entity.ImpPlugin;

/**
 * 插件管理器
 */
public class PluginManager {
	/**
	 * 建立供应源插件
	 *
	 * @return 供应源插件
	 * @throws ClassNotFoundException
	 */
	public static IImportPlugin createImportPlugin(ImpPlugin impPlugin) throws Exception {
		return createImportPlugin(impPlugin.getClassName());
	}

	public static IImportPlugin createImportPlugin(String className) throws Exception {
		Class<?> aClass = Class.forName(className);
		IImportPlugin importPlugin = (IImportPlugin) aClass.newInstance();
		return importPlugin;
	}
	
}
