/*
 * Turns single-message confirm and nack outcomes into outbox repository updates, wrapping each id
 * in a one-element list for the repository's batch handlers.
 */
package gr.belbefen.queueoutbox.acknowledgement;

import gr.belbefen.queueoutbox.repository.OutboxRepository;
import gr.belbefen.tools.logging.LoggerService;

import java.util.Arrays;
import java.util.UUID;

import org.slf4j.LoggerFactory;

public class OutboxConfirmationService {

    private final LoggerService logger = new LoggerService(LoggerFactory.getLogger(OutboxConfirmationService.class));
    private final OutboxRepository repository;

    public OutboxConfirmationService(OutboxRepository repository) {
        this.repository = repository;
    }

    public void confirm(UUID messageId) {
        repository.handleConfirm(Arrays.asList(messageId));
        logger.debug("Message [{}] delivery confirmed", messageId);
    }

    /**
     * Nothing is logged here on failure; the publisher-confirm callback logs the broker's nack
     * reason after calling this.
     */
    public void fail(UUID messageId) {
        repository.handleNack(Arrays.asList(messageId));
    }

}
