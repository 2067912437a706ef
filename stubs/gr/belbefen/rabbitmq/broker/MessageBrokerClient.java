package gr.belbefen.rabbitmq.broker;

import gr.belbefen.rabbitmq.IntegrationEvent;
import gr.belbefen.rabbitmq.IntegrationEventContext;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.connection.CorrelationData;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

import tools.jackson.databind.ObjectMapper;

/**
 * Stand-in for the maker's RabbitMQ library, which no registry serves: sends an event as JSON. Its
 * messageId is the message id and the correlation id, so broker outcomes find the outbox row.
 */
public class MessageBrokerClient {

	private final RabbitTemplate rabbitTemplate;
	private final ObjectMapper mapper;

	public MessageBrokerClient(RabbitTemplate rabbitTemplate, ObjectMapper mapper) {
		this.rabbitTemplate = rabbitTemplate;
		this.mapper = mapper;
	}

	public void send(IntegrationEvent event, String routingKey, IntegrationEventContext context) {
		String messageId = event.getMessageId().toString();
		Message message = MessageBuilder.withBody(mapper.writeValueAsBytes(event))
				.setContentType(MessageProperties.CONTENT_TYPE_JSON)
				.setMessageId(messageId)
				.build();
		rabbitTemplate.send(context.getExchange(), routingKey, message, new CorrelationData(messageId));
	}
}
