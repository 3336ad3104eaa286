// Replacement for the maker's cache library: the kinds of change whose previous state is kept for undo.
package com.galrivio.ap.cache;

/**
 * The change an undo slot belongs to.
 */
public enum Operation {
	CREATE, UPDATE, DELETE
}
