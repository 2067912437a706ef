package gr.belbefen.rabbitmq.broker;

/**
 * Stand-in for the maker's RabbitMQ library, which no registry serves: only named as a type by
 * OutboxConfigurer.
 */
public interface MessageHydrator {
}
