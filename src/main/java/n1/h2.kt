package n1

/**
 * Creates a resource with c() and releases it with h().
 */
interface h2 {
    fun c(): Any
    /**
     * Releases what c() gave; ApkUtils shuts that executor down.
     */
    fun h(executor: Any)
}
