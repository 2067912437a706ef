/*
 * Runs the whole outbox through the example application and a local RabbitMQ broker. Events
 * published on the context become rows in ExampleOutboxRepository, and the relay's poll sends
 * them. The broker's confirms, nacks and returns then change each row's status. The tests wait
 * with Awaitility because the relay and the broker answer on their own threads, and they read
 * statuses under the repository's lock. Rows are found by their position, so publish takes the new
 * ones from the end of the list.
 */
package gr.belbefen.queueoutbox;

import static gr.belbefen.queueoutbox.entity.QueueOutboxNotifyStatus.*;
import static gr.belbefen.queueoutbox.example.ExampleConfiguration.*;
import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.mockito.Mockito.mock;

import gr.belbefen.queueoutbox.acknowledgement.OutboxCallbackHandler;
import gr.belbefen.queueoutbox.acknowledgement.OutboxCallbackService;
import gr.belbefen.queueoutbox.entity.QueueOutboxNotifyStatus;
import gr.belbefen.queueoutbox.example.ExampleApplication;
import gr.belbefen.queueoutbox.example.ExampleEvent;
import gr.belbefen.queueoutbox.example.ExampleOutbox;
import gr.belbefen.queueoutbox.example.ExampleOutboxRepository;
import gr.belbefen.queueoutbox.integration.IntegrationEventProducer;
import gr.belbefen.queueoutbox.integration.IntegrationEventPublisher;
import gr.belbefen.queueoutbox.task.rabbitmq.QueuePublisherTask;
import gr.belbefen.rabbitmq.IntegrationEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.QueueBuilder;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;

import tools.jackson.databind.ObjectMapper;

/**
 * One test a job, through the example application against the local RabbitMQ.
 */
@SpringBootTest(classes = ExampleApplication.class)
@ExtendWith(OutputCaptureExtension.class)
class OutboxJobsTest {

	/**
	 * These are the beans the auto-configuration adds. The property test expects exactly one bean
	 * of each type when the relay is enabled and none when it is disabled.
	 */
	private static final List<Class<?>> LIBRARY_BEANS = List.of(OutboxCallbackHandler.class, OutboxCallbackService.class, QueuePublisherTask.class, IntegrationEventProducer.class, IntegrationEventPublisher.class);

	@Autowired
	private ConfigurableApplicationContext context;
	@Autowired
	private ExampleOutboxRepository repository;
	@Autowired
	private RabbitTemplate rabbitTemplate;
	@Autowired
	private AmqpAdmin amqpAdmin;
	@Autowired
	private ObjectMapper mapper;

	@Test
	void storesPublishedEventWithoutSendingIt() {
		// Holding the repository's lock keeps the relay off the new row.
		synchronized (repository) {
			// The queue is purged first, so anything received in the 500 ms wait could only have
			// come from this row, not from an earlier test.
			amqpAdmin.purgeQueue(QUEUE);
			ExampleEvent event = new ExampleEvent(ROUTE, "stored");
			ExampleOutbox row = publish(event).get(0);
			assertThat(row.getNotifyStatus()).isEqualTo(PENDING);
			assertThat(row.getMessage()).isEqualTo(mapper.writeValueAsString(event));
			// receive waits up to 500 ms and answers null when nothing arrives, which shows the
			// row was stored but not sent.
			assertThat(rabbitTemplate.receive(QUEUE, 500)).isNull();
		}
	}

	@Test
	void relaysEventsToTheBoundQueue() {
		List<ExampleOutbox> rows = publish(new ExampleEvent(ROUTE, "first"), new ExampleEvent(ROUTE, "second"));
		// Both rows must be CONFIRMED before the queue is read. Messages left by other tests may
		// arrive too, so the loop below keeps reading until both message ids are in the map.
		await().until(() -> statuses(rows).equals(List.of(CONFIRMED, CONFIRMED)));
		Map<String, String> received = new HashMap<>();
		while (!received.keySet().containsAll(rows.stream().map(row -> row.getMessageId().toString()).toList())) {
			Message message = rabbitTemplate.receive(QUEUE, 5000);
			received.put(message.getMessageProperties().getMessageId(), new String(message.getBody()));
		}
		for (ExampleOutbox row : rows) {
			// The body is read back as IntegrationEvent, whose JSON names the concrete class, so
			// the cast to ExampleEvent holds. Its text is then compared with the text of the
			// stored row.
			ExampleEvent sent = (ExampleEvent) mapper.readValue(received.get(row.getMessageId().toString()), IntegrationEvent.class);
			assertThat(sent.getText()).isEqualTo(((ExampleEvent) mapper.readValue(row.getMessage(), IntegrationEvent.class)).getText());
		}
	}

	@Test
	void unreadableRowEndsErrorAndTheRelayGoesOn(CapturedOutput output) {
		ExampleOutbox bad;
		synchronized (repository) {
			bad = publish(new ExampleEvent(ROUTE, "bad")).get(0);
			// The message is replaced while the lock keeps the relay away, so the relay finds text
			// that is not JSON when it reaches this row.
			bad.setMessage("not json");
		}
		ExampleOutbox good = publish(new ExampleEvent(ROUTE, "good")).get(0);
		// The good row was created after the bad one and still reaches CONFIRMED, which shows the
		// bad row's error did not stop the relay.
		await().until(() -> statuses(List.of(bad, good)).equals(List.of(ERROR, CONFIRMED)));
		assertThat(output.getOut()).contains("Could not publish message [" + bad.getMessageId() + "]");
	}

	@Test
	void brokerOutcomesReachTheRows(CapturedOutput output) {
		// A queue that holds nothing and rejects each publish makes the broker nack it.
		Queue full = QueueBuilder.nonDurable().exclusive().maxLength(0).overflow(QueueBuilder.Overflow.rejectPublish).build();
		amqpAdmin.declareQueue(full);
		amqpAdmin.declareBinding(BindingBuilder.bind(full).to(new DirectExchange(EXCHANGE)).with("full"));
		// The route nowhere has no binding on the exchange, so the broker returns that message.
		// The route full reaches the zero-length queue, so that message is nacked. Both rows must
		// end in ERROR.
		List<ExampleOutbox> rows = publish(new ExampleEvent("nowhere", "returned"), new ExampleEvent("full", "nacked"));
		await().until(() -> statuses(rows).equals(List.of(ERROR, ERROR)));

		// A message sent straight through the template carries no correlation data that matches a
		// row, so its confirm must leave every status unchanged. The snapshot is compared only
		// after the log line shows that this confirm was handled.
		List<QueueOutboxNotifyStatus> before = statuses(repository.rows());
		rabbitTemplate.convertAndSend(EXCHANGE, ROUTE, "uncorrelated");
		await().until(() -> output.getOut().contains("confirm message correlation data not found"));
		assertThat(statuses(repository.rows())).isEqualTo(before);
	}

	@Test
	void libraryBeansOnlyWithThePropertyAndBackingOff() {
		LIBRARY_BEANS.forEach(type -> assertThat(context.getBeanNamesForType(type)).hasSize(1));
		// This second context has the switch turned off, so none of the library's beans may appear
		// in it.
		try (ConfigurableApplicationContext off = new SpringApplicationBuilder(ExampleApplication.class).run("--queue.task.publisher.rabbitmq.enable=false")) {
			LIBRARY_BEANS.forEach(type -> assertThat(off.getBeanNamesForType(type)).isEmpty());
		}
		// The initializer registers the mock before any bean is created, so the library backs off
		// its own producer and ownProducer is the only one left.
		try (ConfigurableApplicationContext own = new SpringApplicationBuilder(ExampleApplication.class).initializers(app -> app.getBeanFactory().registerSingleton("ownProducer", mock(IntegrationEventProducer.class))).run()) {
			assertThat(own.getBeanNamesForType(IntegrationEventProducer.class)).containsExactly("ownProducer");
		}
	}

	@Test
	void statusCodesAndTheirJson() {
		QueueOutboxNotifyStatus[] statuses = QueueOutboxNotifyStatus.values();
		// A status's code is its position in values(): of(code) finds that status, and its JSON is
		// the bare number. One past the end and null both give null.
		for (short code = 0; code < statuses.length; code++) {
			assertThat(QueueOutboxNotifyStatus.of(code)).isSameAs(statuses[code]);
			assertThat(mapper.writeValueAsString(statuses[code])).isEqualTo(String.valueOf(code));
		}
		assertThat(QueueOutboxNotifyStatus.of((short) statuses.length)).isNull();
		assertThat(QueueOutboxNotifyStatus.of(null)).isNull();
	}

	/**
	 * This takes the rows added after the count read before publishing, in publish order. It
	 * relies on each publishEvent creating its row before it returns.
	 */
	private List<ExampleOutbox> publish(ExampleEvent... events) {
		int before = repository.rows().size();
		for (ExampleEvent event : events) {
			context.publishEvent(event);
		}
		List<ExampleOutbox> rows = repository.rows();
		return rows.subList(before, rows.size());
	}

	/**
	 * Read under the repository's lock, so the relay's and the broker's threads are seen.
	 */
	private List<QueueOutboxNotifyStatus> statuses(List<ExampleOutbox> rows) {
		synchronized (repository) {
			return rows.stream().map(ExampleOutbox::getNotifyStatus).toList();
		}
	}
}
