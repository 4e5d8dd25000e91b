/*
 * Three sort orders: not yet determined, ascending or descending.
 */
package app.boundary;

public enum SortOrder {
    UNDETERMINED,
    ASCENDING,
    DESCENDING
}
