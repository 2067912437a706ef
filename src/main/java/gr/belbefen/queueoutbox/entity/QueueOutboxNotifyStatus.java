/*
 * Delivery states of an outbox row, each tied to a short code. Jackson writes the code in place of
 * the name, and of() maps it back.
 */
package gr.belbefen.queueoutbox.entity;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum QueueOutboxNotifyStatus {
		PENDING((short) 0),
		PROCESSING((short) 1),
		WAITING_CONFIRMATION((short) 2),
		CONFIRMED((short) 3),
		CONFIRMED_TIMEOUT((short) 4),
		ERROR((short) 5),
		OMITTED((short) 6);

		private final Short value;

		QueueOutboxNotifyStatus(Short value) {
			this.value = value;
		}

		@JsonValue
		public Short getValue() {
			return value;
		}

		/**
		 * Returns null for an unknown code, for example of((short) 7); of((short) 3) gives
		 * CONFIRMED.
		 */
		public static QueueOutboxNotifyStatus of(Short value) {
			return map.get(value);
		}

		private static final Map<Short, QueueOutboxNotifyStatus> map;

		static {
			map = getEnumValueMap();
		}

		/**
		 * Builds a new mutable map on each call, so callers can change it without touching the
		 * cached lookup map.
		 */
		public static Map<Short, QueueOutboxNotifyStatus> getEnumValueMap() {
			Map<Short, QueueOutboxNotifyStatus> map = new HashMap<Short, QueueOutboxNotifyStatus>();

			for (QueueOutboxNotifyStatus v : QueueOutboxNotifyStatus.class.getEnumConstants()) {
				map.put(v.getValue(), v);
			}

			return map;
		}
	}
