/*
 * Contract for sending one message, given as JSON text, to a routing key together with its
 * context.
 */
package gr.belbefen.queueoutbox.integration;

import gr.belbefen.rabbitmq.IntegrationEventContext;

import java.util.UUID;

public interface IntegrationEventProducer {

	void submitEvent(UUID messageId, String routingKey, String message, IntegrationEventContext eventContext);

}
