/*
 * Two-argument callback that takes a response string and a Boolean flag. Both kinds run the same
 * code, so the kind passed to the constructor does not change the result.
 */
package app.map.search;

/** Hands a fetched user-list response to the view model's parser and clears its loading flag. */
public final class ResultHandler implements kotlin.jvm.functions.Function2<Object, Object, Object> {

  public final int kind;

  public final TrailListViewModel owner;

  public ResultHandler(TrailListViewModel owner, int i) {
    this.kind = i;
    this.owner = owner;
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    int i = kind;
    String str = (String) obj;
    // The second argument must be a non-null Boolean, because it is unboxed here.
    boolean booleanValue = (((Boolean) obj2));
    switch (i) {
      case 0:
        TrailListViewModel viewModel = owner;
        // A true flag parses with mode 0 and false with mode 1; what each mode means is up to
        // parseTrails.
        if (booleanValue) viewModel.parseTrails(0, str);
        else viewModel.parseTrails(1, str);
        // postValue lets the flag be cleared from a background thread; observers see the change
        // later on the main thread.
        viewModel.getLoadingLive().postValue(false);
        return kotlin.Unit.INSTANCE;
      default:
        TrailListViewModel viewModel2 = owner;
        if (booleanValue) viewModel2.parseTrails(0, str);
        else viewModel2.parseTrails(1, str);
        viewModel2.getLoadingLive().postValue(false);
        return kotlin.Unit.INSTANCE;
    }
  }
}
