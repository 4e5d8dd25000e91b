package adapter

/** Marks [CompositeCallback] as a menu item click listener. */
interface MenuItemClickListener
