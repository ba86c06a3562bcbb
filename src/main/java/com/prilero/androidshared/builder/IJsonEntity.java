/*
 * Marker interface with no members; it tags the types getJsonForEntity accepts.
 */
package com.prilero.androidshared.builder;

public interface IJsonEntity<T> {
}
