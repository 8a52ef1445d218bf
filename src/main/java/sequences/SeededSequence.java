/*
 * Holds the two Kotlin function objects in public final fields and does no work itself. Whoever
 * walks the sequence calls initialValue once, then calls nextValue on each value it gets.
 */
package sequences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A sequence given by its first value and a function from each value to the next; a null value
 * ends it.
 */
public final class SeededSequence {
    public final Function0<Object> initialValue;
    public final Function1<Object, Object> nextValue;

    public SeededSequence(Function0<Object> initialValue, Function1<Object, Object> nextValue) {
        this.initialValue = initialValue;
        this.nextValue = nextValue;
    }
}
