package com.google.crypto.tink.shaded.protobuf

import sequences.SeededSequence

class EntryIterator(source: SeededSequence) : MutableIterator<Any?> {
    @JvmField var e: Any? = null

    // Selects the iteration mode; this constructor always uses the generator mode
    @JvmField val c: Int = 1
    @JvmField val f: Any? = source
    /**
     * In generator mode: -2 means not started, -1 means the value was taken and the next one is
     * still to be computed, 0 means finished, 1 means a value is ready.
     */
    @JvmField var d: Int = -2

    fun a() {
        val state = this.d
        val sequence = this.f as SeededSequence
        val next: Any? =
            if (state == -2) sequence.initialValue.invoke() else sequence.nextValue.invoke(this.e!!)
        this.e = next
        this.d = if (next == null) 0 else 1
    }

    fun b(): Iterator<*> {
        if ((this.e as Iterator<*>?) == null) {
            this.f as SmallSortedMap
            throw NullPointerException()
        }
        return this.e as Iterator<*>
    }

    override fun hasNext(): Boolean {
        when (this.c) {
            0 -> {
                if (this.d > 0) {
                    this.f as SmallSortedMap
                    throw NullPointerException()
                }
                return b().hasNext()
            }
            else -> {
                if (this.d < 0) {
                    a()
                }
                return this.d == 1
            }
        }
    }

    override fun next(): Any? {
        when (this.c) {
            0 -> {
                if (!b().hasNext()) {
                    this.f as SmallSortedMap
                    this.d--
                    throw NullPointerException()
                }
                return b().next() as Map.Entry<*, *>?
            }
            else -> {
                if (this.d < 0) {
                    a()
                }
                if (this.d == 0) {
                    throw NoSuchElementException()
                }
                val obj = this.e
                // The next value is computed lazily, on the following hasNext or next call.
                this.d = -1
                return obj
            }
        }
    }

    /**
     * Removal is never supported in either mode.
     */
    override fun remove() {
        when (this.c) {
            0 -> throw UnsupportedOperationException()
            else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }
}
