// Stand-in for the framework's logger (the maker's, served by no registry): hands each call on to
// java.util.logging.
package org.cytato.common.core.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CYTATOLog {

	private final Logger logger;

	public CYTATOLog(Class<?> owner) {
		logger = Logger.getLogger(owner.getName());
	}

	public void info(String message) {
		logger.info(message);
	}

	public void error(String message) {
		logger.severe(message);
	}

	public void error(String message, Throwable cause) {
		logger.log(Level.SEVERE, message, cause);
	}
}
