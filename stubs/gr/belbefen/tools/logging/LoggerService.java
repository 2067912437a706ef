package gr.belbefen.tools.logging;

import org.slf4j.Logger;

/**
 * Stand-in for the maker's logging library, which no registry serves: hands each call on to the
 * SLF4J logger it wraps.
 */
public class LoggerService {

	private final Logger logger;

	public LoggerService(Logger logger) {
		this.logger = logger;
	}

	public void debug(String message, Object... args) {
		logger.debug(message, args);
	}

	public void error(String message, Object... args) {
		logger.error(message, args);
	}
}
