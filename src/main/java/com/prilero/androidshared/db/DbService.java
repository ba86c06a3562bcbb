/*
 * Gives every instance one lazily opened db4o container, held in a static field, plus generic
 * store, delete and query helpers. GetDb opens the file on first call with
 * DbConfigurationBuilder's settings and DbAdapter's path, and each helper goes through it. The
 * write helpers commit after their stores or deletes. The store, delete and query helpers catch
 * exceptions, log them through MMLogger and return without rethrowing.
 */
package com.prilero.androidshared.db;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.query.Query;
import com.prilero.androidshared.utils.MMLogger;

import java.util.ArrayList;
import java.util.List;

public class DbService {

	/**
	 * Static, so all DbService and CynebexDbService instances share one container once it is open.
	 */
	private static ObjectContainer objectContainer;
	private static EmbeddedConfiguration configuration;
	
	public static final int GLOBAL_QUERY_DEPTH = 1; 

	public ObjectContainer GetDb() {

		// The file is opened only while the container is null; later calls return the same open
		// container.
		objectContainer = objectContainer == null ? Db4oEmbedded
				.openFile(GetConfig(), DbAdapter.getDbFilePath()) : objectContainer;

		return objectContainer;
	}

	private EmbeddedConfiguration GetConfig() {
		// Builds a new configuration on each call, but GetDb calls this only when it opens the
		// container.
		configuration = new DbConfigurationBuilder().getConfiguration();
		return configuration;
	}

	/**
	 * The open container's own settings take the change, since the configuration given at open is
	 * not read again.
	 */
	public void setActivationDepth(int queryDepth) {
		GetDb().ext().configure().activationDepth(queryDepth);
	}
	
	public ObjectContainer ObjectContainer(){
		return GetDb();
	}
	
	/**
	 * Stores the entity and commits at once; a failure is logged and not rethrown.
	 */
	public <T> void Save(IDomainEntity<T> entity)
	{
		try{
			ObjectContainer objectContainer = GetDb();
			objectContainer.store(entity);
			objectContainer.commit();
		}
		catch(Exception e){
			MMLogger.logError(null, "iComfort", getClass().getName(), e);
		}
	}
	
	public <T> void Save(List<T> entities)
	{
		try{
			ObjectContainer objectContainer = GetDb();
			
			for (T dbEntity: entities) {
				objectContainer.store(dbEntity);
			}
			objectContainer.commit();
		}
		catch(Exception e){
			MMLogger.logError(null, "iComfort", getClass().getName(), e);
		}
	}

	public <T> void Delete(Class<T> entityClass)
	{
		try{
			ObjectContainer objectContainer = GetDb();
			// Queries every stored instance of the class and deletes each one, then commits once.
			List<T> entities = objectContainer.query(entityClass);
			
			for (T dbEntity: entities) {
				
				objectContainer.delete(dbEntity);
			}
			objectContainer.commit();
		}
		catch(Exception e)
		{
			MMLogger.logError(null, "iComfort", getClass().getName(), e);
		}
	}

	public <T> List<T> Get(Class<T> entityClass){

		List<T> entities = null;
		try{
			ObjectContainer objectContainer = GetDb();
			 entities = objectContainer.query(entityClass);
		}
		catch(Exception e)
		{
			MMLogger.logError(null, "iComfort", getClass().getName(), e);
			// On failure the caller gets an empty list rather than null.
			entities = new ArrayList<T>();
		}
		return entities;
	}


	public <T> T GetById(Class<T> entityClass, String targetProperty, String value){

		T result = null;
		
		try {
			ObjectContainer objectContainer = GetDb();
			Query query = objectContainer.query();
			query.constrain(entityClass);
			// Constrains the field named targetProperty to equal value. The first match is
			// returned, or null when nothing matches or the query fails.
			query.descend(targetProperty).constrain(value);
			ObjectSet<T> entities = query.execute();

			if (entities!= null && entities.size() != 0) {
				result = entities.get(0);
			}

		}
		catch(Exception e)
		{
			MMLogger.logError(null, "iComfort", getClass().getName(), e);

		}
		return result;
	}

	/**
	 * Removes toDeleteList from childList in memory, stores the parent, and deletes those children
	 * from the database only when the flag is set.
	 */
	public <T,U> void DeleteFromList(IDomainEntity<T> parent, List<U> childList, List<U> toDeleteList, boolean shouldDeleteChildFromDb){
		try {
			childList.removeAll(toDeleteList);
			ObjectContainer objectContainer = GetDb();
			// Save commits the parent by itself, so the parent's change is kept even if a child
			// delete then throws. The final commit covers the deletes.
			Save(parent);
			if (shouldDeleteChildFromDb) {
				for (U child :toDeleteList) {
					objectContainer.delete(child);
				}
			}
			objectContainer.commit();
		} catch (Exception e) {
			MMLogger.logError(null, "iComfort", getClass().getName(), e);
		}
	}
}
