/*
 * Abstract base through which an application supplies the pluggable outbox pieces: a
 * MessageHydrator built from RabbitProperties, the per-row context creator, and the repository.
 */
package gr.belbefen.queueoutbox;

import gr.belbefen.queueoutbox.repository.OutboxRepository;
import gr.belbefen.rabbitmq.RabbitProperties;
import gr.belbefen.rabbitmq.broker.MessageHydrator;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Without havingValue, this matches only when queue.task.publisher.enable is present and not
 * false.
 */
@ConditionalOnProperty(prefix = "queue.task.publisher", name = "enable")
public abstract class OutboxConfigurer {

	public abstract MessageHydrator messageHydrator(RabbitProperties rabbitProperties);

	public abstract IntegrationEventContextCreator integrationEventContextCreator();

	public abstract OutboxRepository outboxRepositoryCreator();

}
