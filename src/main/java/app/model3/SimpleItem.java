/*
 * Concrete BaseItem with no additions, so it keeps key-only equality and hashing.
 */
package app.model3;

public final class SimpleItem extends BaseItem {
}
