package com.eldano.qutf.admin.model.provider;

/**
 * A provider that knows its provider type ("1" nursing home, "2" swing bed).
 */
public interface IProviderTypeProvider {

	String getProviderType();
}
