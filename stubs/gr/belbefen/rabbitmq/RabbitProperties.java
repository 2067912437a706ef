package gr.belbefen.rabbitmq;

/**
 * Stand-in for the maker's RabbitMQ library, which no registry serves: only named as a type by
 * OutboxConfigurer.
 */
public class RabbitProperties {
}
