package org.brinorel.qms.session;

/**
 * Creates the session of one perspective; contributed by the application's plug-in.
 */
public interface ISessionFactory {

	/**
	 * Called once per perspective; SessionManager keeps and reuses the result.
	 */
	ISession createSession();

	/**
	 * @return the id of the perspective whose session this factory creates
	 */
	String getPerspective();
}
