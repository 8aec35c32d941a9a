package org.brinorel.qms.database;

/**
 * The database of one application (perspective): where it is and how its structure is made current.
 */
public interface IDatabase {

	/**
	 * @return the id of the perspective whose data the database keeps
	 */
	String getPerspective();

	/**
	 * Where the database is and the account used to log in to it.
	 */
	IDatabaseConfiguration getConfiguration();

	/**
	 * Creates the schema when it is missing, else applies the upgrades it lacks.
	 */
	void initializeDatabaseStructure();
}
