package o1

import okio.Buffer

/**
 * A write buffer and its capacity.
 */
class WritableBuffer(val buffer: Buffer, val capacity: Int)
