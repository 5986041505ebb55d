/*
 * Declares g_2, a class with no members and no constructor parameters.
 */
package p

class g_2
