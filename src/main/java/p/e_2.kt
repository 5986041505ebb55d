/*
 * Declares e_2, which is built from an Int that it does not keep.
 */
package p

class e_2(size: Int)
