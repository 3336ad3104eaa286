// Replacement for the maker's cache library: a bounded least-recently-used store of undo slots.
package com.galrivio.ap.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps one value per user id and operation, so the last change of each kind can be undone. When
 * more than {@link #DEFAULT_CAPACITY} slots are held, the least recently used one is dropped.
 *
 * @param <T> the type of the kept values
 */
public class ApLRUCache<T> {

	public static final int DEFAULT_CAPACITY = 256;

	private final Map<Key, T> entries;

	public ApLRUCache() {
		this(DEFAULT_CAPACITY);
	}

	public ApLRUCache(final int capacity) {
		this.entries = new LinkedHashMap<Key, T>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(final Map.Entry<Key, T> eldest) {
				return size() > capacity;
			}
		};
	}

	/**
	 * Stores the value in the slot of the user and operation, replacing what was there.
	 */
	public synchronized void put(final long id, final T value, final Operation operation) {
		entries.put(new Key(id, operation), value);
	}

	/**
	 * @return the value of the slot, or null when the slot is empty
	 */
	public synchronized T get(final long id, final Operation operation) {
		return entries.get(new Key(id, operation));
	}

	/**
	 * Empties the slot of the user and operation.
	 */
	public synchronized void remove(final long id, final Operation operation) {
		entries.remove(new Key(id, operation));
	}

	private static final class Key {
		private final long id;
		private final Operation operation;

		private Key(final long id, final Operation operation) {
			this.id = id;
			this.operation = operation;
		}

		@Override
		public boolean equals(final Object other) {
			if (!(other instanceof Key)) {
				return false;
			}
			Key key = (Key) other;
			return id == key.id && operation == key.operation;
		}

		@Override
		public int hashCode() {
			return Objects.hash(id, operation);
		}
	}
}
