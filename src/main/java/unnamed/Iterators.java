package unnamed;

import java.util.Iterator;

public class Iterators extends IteratorOps {

	/**
	 * Drains the iterator, so hasNext() is false afterwards. Null arguments fail before any
	 * element is taken.
	 */
	public static final <T> void forEach(@NonNullMarker Iterator<? extends T> iterator, @NonNullMarker Operation<? super T, Unit> operation) {
		Preconditions.checkNotNullParameter(iterator, "<this>");
		Preconditions.checkNotNullParameter(operation, "operation");

		while (iterator.hasNext()) {
			operation.invoke(iterator.next());
		}
	}

	@InlineOnly
	public static final <T> Iterator<T> asIterator(Iterator<? extends T> iterator) {
		Preconditions.checkNotNullParameter(iterator, "<this>");
		// The cast only widens the element type. The same iterator object is returned.
		return (Iterator<T>) iterator;
	}

	@NonNullMarker
	public static final <T> Iterator<IndexedValue<T>> withIndex(@NonNullMarker Iterator<? extends T> iterator) {
		Preconditions.checkNotNullParameter(iterator, "<this>");
		return new IndexingIterator<T>(iterator);
	}
}
