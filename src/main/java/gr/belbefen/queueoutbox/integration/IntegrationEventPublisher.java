/*
 * Listens for IntegrationEvent application events and stores each one as an outbox row through
 * OutboxRepository.create. Sending is left to the outbox rather than done when the event is
 * published.
 */
package gr.belbefen.queueoutbox.integration;

import gr.belbefen.queueoutbox.entity.QueueOutbox;
import gr.belbefen.queueoutbox.repository.OutboxRepository;
import gr.belbefen.rabbitmq.IntegrationEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;

public class IntegrationEventPublisher {

    private static final Logger logger = LoggerFactory.getLogger(IntegrationEventPublisher.class);

    private final OutboxRepository outboxRepository;

    public IntegrationEventPublisher(OutboxRepository outboxRepository) {
        this.outboxRepository = outboxRepository;
    }

    @EventListener(classes = IntegrationEvent.class)
    public void publish(IntegrationEvent event) {
        QueueOutbox outbox = this.outboxRepository.create(event);
        // Reads the message id from the returned row, so create must not return null here.
        logger.debug("Outbox message [" + outbox.getMessageId() + "] saved");
    }
}
