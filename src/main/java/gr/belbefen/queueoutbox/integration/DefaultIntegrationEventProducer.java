/*
 * Parses a stored JSON message back into an IntegrationEvent and stamps it with the given message
 * id. It then hands the event to MessageBrokerClient with the routing key and the per-message
 * context.
 */
package gr.belbefen.queueoutbox.integration;

import gr.belbefen.rabbitmq.IntegrationEvent;
import gr.belbefen.rabbitmq.IntegrationEventContext;
import gr.belbefen.rabbitmq.broker.MessageBrokerClient;
import gr.belbefen.tools.logging.LoggerService;

import java.util.UUID;

import org.slf4j.LoggerFactory;

import tools.jackson.databind.ObjectMapper;

public class DefaultIntegrationEventProducer implements IntegrationEventProducer {

	private final LoggerService logger = new LoggerService(LoggerFactory.getLogger(DefaultIntegrationEventProducer.class));

	private final MessageBrokerClient messageBrokerClient;
	private final ObjectMapper mapper;

	public DefaultIntegrationEventProducer(MessageBrokerClient messageBrokerClient, ObjectMapper mapper) {
        this.messageBrokerClient = messageBrokerClient;
        this.mapper = mapper;
    }

	@Override
	public void submitEvent(UUID messageId, String routingKey, String message, IntegrationEventContext eventContext) {
		try {
			this.logger.debug("Sending message [" + messageId + "] to message broker");
			IntegrationEvent event = this.mapper.readValue(message, IntegrationEvent.class);
			// Overwrites any id carried inside the JSON, so the sent event has the id the caller
			// passed.
			event.setMessageId(messageId);
			this.messageBrokerClient.send(event, routingKey, eventContext);
		} catch (Exception e) {
			throw new IntegrationEventPublishException("Could not publish message [" + messageId + "] ", e);
		}
	}
}
