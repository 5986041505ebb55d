package j

/**
 * The menu a [o] callback is handed.
 */
class j_2
