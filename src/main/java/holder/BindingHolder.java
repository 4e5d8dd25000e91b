package holder;

/**
 * BindingHolder — marks a view binding holder.
 */
public interface BindingHolder {
}
