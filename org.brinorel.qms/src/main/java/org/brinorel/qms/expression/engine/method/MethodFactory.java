package org.brinorel.qms.expression.engine.method;

import java.util.HashMap;
import java.util.Map;

import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.SessionUtils;

/**
 * Makes the helper methods that the parts of the application contribute for {@link IMethod}
 * ({@link SessionUtils#getContributions(Class)}), found by their name: the name of their {@link Metainfo}, else the
 * simple name of their class. Where two classes have one name, the first one named counts.
 */
public class MethodFactory implements IMethodFactory {

	/**
	 * The map is built once on first use and then stays fixed, so contributions that appear later
	 * are not seen.
	 */
	private static Map<String, Class<? extends IMethod>> methods;

	/**
	 * @return a new method of the name, or null when no part contributes one
	 */
	public IMethod createMethod(String name) {
		Class<? extends IMethod> method = getMethods().get(name);
		if (method == null) {
			LogUtils.log("No method " + name, MethodFactory.class.getName()); //$NON-NLS-1$
			return null;
		}
		try {
			// Each call makes a new instance, because methods keep values in fields between runs.
			// A class without a usable no-argument constructor gives null.
			return method.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			LogUtils.log("Unable to create the method " + name, MethodFactory.class.getName(), e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Synchronized so that concurrent first calls build the map only once.
	 */
	private static synchronized Map<String, Class<? extends IMethod>> getMethods() {
		if (methods == null) {
			methods = new HashMap<String, Class<? extends IMethod>>();
			for (Class<? extends IMethod> method : SessionUtils.getContributions(IMethod.class)) {
				Metainfo info = method.getAnnotation(Metainfo.class);
				methods.putIfAbsent(info != null ? info.name() : method.getSimpleName(), method);
			}
		}
		return methods;
	}
}
