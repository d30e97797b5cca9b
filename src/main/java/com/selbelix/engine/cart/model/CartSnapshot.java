/*
 * Record subclass with no members of its own; all data sits in the inherited values map.
 */
package com.selbelix.engine.cart.model;

public class CartSnapshot extends Record {
}
