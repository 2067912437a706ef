/*
 * Turns single broker callbacks into repository updates. Each message UUID is wrapped in a
 * one-element list because the repository's confirm and nack methods take lists. Returned messages
 * pass through unchanged.
 */
package gr.belbefen.queueoutbox.acknowledgement;

import gr.belbefen.queueoutbox.repository.OutboxRepository;
import gr.belbefen.tools.logging.LoggerService;

import java.util.Collections;
import java.util.UUID;

import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.ReturnedMessage;

public class OutboxCallbackService {
	private final LoggerService logger = new LoggerService(LoggerFactory.getLogger(OutboxCallbackService.class));

	private final OutboxRepository repository;

	public OutboxCallbackService(OutboxRepository repository) {
		this.repository = repository;
	}

	public void confirm(UUID messageId) {
		repository.handleConfirm(Collections.singletonList(messageId));
		// Runs after the update, so a repository exception skips this log line.
		logger.debug("Message [{}] delivery confirmed", messageId);
	}

	public void fail(UUID messageId) {
		repository.handleNack(Collections.singletonList(messageId));
	}

	public void returns(ReturnedMessage message) {
		repository.handleReturns(message);
	}
}
