package org.brinorel.qms.expression.util;

import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * Base of the resource factories of the QMS model packages: the documents are plain XML read and written through the
 * packages' extended meta data, so that the children keep their document order.
 */
public abstract class ModelResourceFactory extends ResourceFactoryImpl {

	/**
	 * @param factory the factory of the package whose documents are read; it registers the package
	 */
	protected ModelResourceFactory(ModelFactory factory) {
		super();
	}

	@Override
	public Resource createResource(URI uri) {
		XMLResource resource = new XMLResourceImpl(uri);
		// Same options for load and save, so a written document reads back the same way.
		options(resource.getDefaultLoadOptions());
		options(resource.getDefaultSaveOptions());
		// Documents are written in UTF-8.
		resource.setEncoding("UTF-8"); //$NON-NLS-1$
		return resource;
	}

	private static void options(Map<Object, Object> options) {
		// Makes the ModelBuilder annotations govern the XML names, kinds and groups. Without them,
		// feature names are used and groups lose their order.
		options.put(XMLResource.OPTION_EXTENDED_META_DATA, Boolean.TRUE);
		// CDATA sections and comments are reported while reading, for mixed content.
		options.put(XMLResource.OPTION_USE_LEXICAL_HANDLER, Boolean.TRUE);
	}
}
