package o1

import y1.d_2

/**
 * A write buffer and its capacity.
 */
class u(val buffer: d_2, val capacity: Int)
