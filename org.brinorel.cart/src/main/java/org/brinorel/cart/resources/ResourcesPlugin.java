package org.brinorel.cart.resources;

/**
 * Anchor of the shared data files under /JRAVEN (flat file positions, version codes and layouts of
 * MDS 2.0 and 3.0 records): they are read as resources of this class.
 */
public class ResourcesPlugin {
}
