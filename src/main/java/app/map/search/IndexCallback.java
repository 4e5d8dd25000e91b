package app.map.search;

/** Callback delivering a position index. */
public interface IndexCallback {

  /** Notified with the index of the selected item. */
  void onSelect(int i);
}
