/*
 * Iterates over a SeededSequence lazily: the first value comes from initialValue, each later one
 * from nextValue applied to the previous value, and a null ends the walk. hasNext and next both
 * call calcNext only while state is negative, so each value is computed on demand and just once.
 * remove always throws.
 */
package com.google.crypto.tink.shaded.protobuf

import sequences.SeededSequence

class EntryIterator(source: SeededSequence) : MutableIterator<Any?> {
    @JvmField var nextItem: Any? = null

    // Selects the iteration mode; this constructor always uses the generator mode
    @JvmField val mode: Int = 1
    @JvmField val source: Any? = source
    /**
     * In generator mode: -2 means not started, -1 means the value was taken and the next one is
     * still to be computed, 0 means finished, 1 means a value is ready.
     */
    @JvmField var state: Int = -2

    fun calcNext() {
        val sequence = this.source as SeededSequence
        val next: Any? =
            if (this.state == -2) sequence.initialValue.invoke() else sequence.nextValue.invoke(this.nextItem!!)
        this.nextItem = next
        // A null result ends the sequence, so null itself can never be yielded as a value.
        this.state = if (next == null) 0 else 1
    }

    fun getOverflowIterator(): Iterator<*> {
        if ((this.nextItem as Iterator<*>?) == null) {
            this.source as SmallSortedMap
            throw NullPointerException()
        }
        return this.nextItem as Iterator<*>
    }

    override fun hasNext(): Boolean {
        when (this.mode) {
            0 -> {
                if (this.state > 0) {
                    this.source as SmallSortedMap
                    throw NullPointerException()
                }
                return getOverflowIterator().hasNext()
            }
            else -> {
                // The computed value stays cached with state 1, so calling hasNext again does not
                // advance the sequence.
                if (this.state < 0) {
                    calcNext()
                }
                return this.state == 1
            }
        }
    }

    override fun next(): Any? {
        when (this.mode) {
            0 -> {
                if (!getOverflowIterator().hasNext()) {
                    this.source as SmallSortedMap
                    this.state--
                    throw NullPointerException()
                }
                return getOverflowIterator().next() as Map.Entry<*, *>?
            }
            else -> {
                if (this.state < 0) {
                    calcNext()
                }
                if (this.state == 0) {
                    // After the last value, next throws NoSuchElementException, as the Iterator
                    // contract requires.
                    throw NoSuchElementException()
                }
                val obj = this.nextItem
                // The next value is computed lazily, on the following hasNext or next call.
                this.state = -1
                return obj
            }
        }
    }

    /**
     * Removal is never supported in either mode.
     */
    override fun remove() {
        when (this.mode) {
            0 -> throw UnsupportedOperationException()
            else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }
}
