/*
 * Registers the outbox beans when queue.task.publisher.rabbitmq.enable is present and not false.
 * These are the callback service and handler that react to broker confirms, the producer that
 * sends stored messages, the publisher that stores application events, and the publisher task.
 * Each bean is created only if the context has no bean of the same type, so any piece can be
 * replaced. OutboxRepository, IntegrationEventContextCreator, RabbitTemplate, MessageBrokerClient
 * and ObjectMapper must be defined elsewhere in the context.
 */
package gr.belbefen.queueoutbox.autoconfigure;

import gr.belbefen.queueoutbox.IntegrationEventContextCreator;
import gr.belbefen.queueoutbox.acknowledgement.OutboxCallbackHandler;
import gr.belbefen.queueoutbox.acknowledgement.OutboxCallbackService;
import gr.belbefen.queueoutbox.integration.DefaultIntegrationEventProducer;
import gr.belbefen.queueoutbox.integration.IntegrationEventProducer;
import gr.belbefen.queueoutbox.integration.IntegrationEventPublisher;
import gr.belbefen.queueoutbox.repository.OutboxRepository;
import gr.belbefen.queueoutbox.task.rabbitmq.QueuePublisherProperties;
import gr.belbefen.queueoutbox.task.rabbitmq.QueuePublisherTask;
import gr.belbefen.rabbitmq.broker.MessageBrokerClient;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

import tools.jackson.databind.ObjectMapper;

@Configuration
@EnableScheduling
@EnableConfigurationProperties(QueuePublisherProperties.class)
@ConditionalOnProperty(prefix = "queue.task.publisher.rabbitmq", name = "enable", matchIfMissing = false)
public class OutboxAutoConfiguration implements ApplicationContextAware {
    /**
     * Filled in by Spring through ApplicationContextAware and passed on to QueuePublisherTask.
     */
    private ApplicationContext context;

    public void setApplicationContext(ApplicationContext context) {
        this.context = context;
    }

    @ConditionalOnMissingBean
    @Bean(name = "outboxCallbackHandler")
    public OutboxCallbackHandler outboxCallbackHandler(RabbitTemplate rabbitTemplate, OutboxCallbackService outboxCallbackService) {
        return new OutboxCallbackHandler(rabbitTemplate, outboxCallbackService);
    }

    @ConditionalOnMissingBean
    @Bean(name = "outboxCallbackService")
    public OutboxCallbackService outboxCallbackService(OutboxRepository outboxRepository) {
        return new OutboxCallbackService(outboxRepository);
    }

    @ConditionalOnMissingBean
    @Bean(name = "rabbitMQPublisherTask")
    public QueuePublisherTask rabbitMQPublisherTask(QueuePublisherProperties queuePublisherProperties, IntegrationEventProducer eventProducer, IntegrationEventContextCreator eventContextCreator) {
        return new QueuePublisherTask(context, queuePublisherProperties, eventProducer, eventContextCreator);
    }

    @ConditionalOnMissingBean
    @Bean(name = "integrationEventProducer")
    public IntegrationEventProducer integrationEventProducer(MessageBrokerClient messageBrokerClient, ObjectMapper mapper) {
        return new DefaultIntegrationEventProducer(messageBrokerClient, mapper);
    }

    @ConditionalOnMissingBean
    @Bean(name = "integrationEventPublisher")
    public IntegrationEventPublisher integrationEventPublisher(OutboxRepository outboxRepository) {
        return new IntegrationEventPublisher(outboxRepository);
    }
}
