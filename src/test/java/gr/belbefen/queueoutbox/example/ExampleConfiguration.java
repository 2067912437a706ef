/*
 * Gives the library the example's side of the outbox. It supplies an in-memory repository, a
 * context creator that sends every event to one direct exchange, the broker client, and the
 * exchange, queue and binding that are declared on the broker. The tests and the example
 * application both use the constants below.
 */
package gr.belbefen.queueoutbox.example;

import gr.belbefen.queueoutbox.IntegrationEventContextCreator;
import gr.belbefen.queueoutbox.OutboxConfigurer;
import gr.belbefen.queueoutbox.repository.OutboxRepository;
import gr.belbefen.rabbitmq.IntegrationEventContext;
import gr.belbefen.rabbitmq.RabbitProperties;
import gr.belbefen.rabbitmq.broker.MessageBrokerClient;
import gr.belbefen.rabbitmq.broker.MessageHydrator;

import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import tools.jackson.databind.ObjectMapper;

/**
 * The application's side of the outbox, handed in as OutboxConfigurer asks.
 */
@Configuration
public class ExampleConfiguration extends OutboxConfigurer {

	/**
	 * The exchange and the queue share a name. Only messages routed with ROUTE reach the queue, so
	 * a key with no binding is returned by the broker.
	 */
	public static final String EXCHANGE = "queue-outbox.example";
	public static final String QUEUE = "queue-outbox.example";
	public static final String ROUTE = "example";

	private final ObjectMapper mapper;

	public ExampleConfiguration(ObjectMapper mapper) {
		this.mapper = mapper;
	}

	/**
	 * Not a bean: the library asks for no MessageHydrator.
	 */
	@Override
	public MessageHydrator messageHydrator(RabbitProperties rabbitProperties) {
		return null;
	}

	@Bean
	@Override
	public IntegrationEventContextCreator integrationEventContextCreator() {
		// Every row goes to the same exchange; the routing key comes from the row's route when it
		// is published.
		return queueOutbox -> new IntegrationEventContext(EXCHANGE);
	}

	@Bean
	@Override
	public OutboxRepository outboxRepositoryCreator() {
		// The application's own ObjectMapper serialises the stored events, so the test can compare
		// a row's message with the same mapper's output.
		return new ExampleOutboxRepository(mapper);
	}

	@Bean
	public MessageBrokerClient messageBrokerClient(RabbitTemplate rabbitTemplate) {
		return new MessageBrokerClient(rabbitTemplate, mapper);
	}

	@Bean
	public Declarables exampleDeclarables() {
		Queue queue = new Queue(QUEUE);
		DirectExchange exchange = new DirectExchange(EXCHANGE);
		return new Declarables(exchange, queue, BindingBuilder.bind(queue).to(exchange).with(ROUTE));
	}
}
