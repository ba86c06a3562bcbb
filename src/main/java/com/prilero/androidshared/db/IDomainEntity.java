/*
 * Marker interface with no members; Save(IDomainEntity) accepts its implementers.
 */
package com.prilero.androidshared.db;

public interface IDomainEntity<T> {
}
