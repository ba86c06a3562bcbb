package com.cynebex.icomfort.builder;

/**
 * One step of the one-time DB setup run by AppSetupBuilder.
 */
public interface IAppSetupBuilder {

	void execute();
}
