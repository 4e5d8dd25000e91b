package app.map.search;

import app.api.ApiRequest;
import app.boundary.ApiRequests;
import app.boundary.CallbackExecutor;
import app.location2.NetworkTasks;
import app.model.User;

/**
 * Loads the current user's lists: from the network when refreshing, through the cache otherwise.
 * Without a signed-in user only the loading flag is cleared.
 */
public final class UserListFetchJob extends K3.i implements R3.p_2 {

  public final boolean isRefresh;

  public final TrailListViewModel owner;

  public UserListFetchJob(
      TrailListViewModel viewModel, boolean refresh, I3.e_2 continuation) {
    super(2, continuation);
    this.owner = viewModel;
    this.isRefresh = refresh;
  }

  /**
   * Returns without doing any network work when no request could be built.
   */
  @Override
  public final Object invokeSuspend(Object obj) {
    E3.a_2.e((Object) obj);
    TrailListViewModel instance = TrailListViewModel.instance;
    TrailListViewModel viewModel = owner;
    viewModel.getClass();
    User user = CallbackExecutor.userInfo;
    boolean refresh = isRefresh;
    // A missing user or an empty id gives no request. The request always asks for page 0 of the
    // user's lists.
    ApiRequest trailListRequest =
        (user == null || user.getId().length() == 0)
            ? null
            : ApiRequests.createTrailListRequest(
                "get_user_list",
                user.getId(),
                F3.y_2.W(
                    new E3.g_2("UserId", user.getId()),
                    new E3.g_2("OpenId", user.getOpenId()),
                    new E3.g_2("PageNo", 0)),
                refresh);
    // Refresh bypasses the cache, while a normal load may answer from it. The handler kinds 0 and
    // 1 follow that choice.
    if (trailListRequest != null) {
      if (refresh) {
        UserListResponseHandler responseHandler =
            new UserListResponseHandler(viewModel, trailListRequest, 0);
        ResultHandler resultHandler = new ResultHandler(viewModel, 0);
        NetworkTasks.fetchNetwork(trailListRequest, responseHandler, resultHandler);
      } else {
        UserListResponseHandler responseHandler2 =
            new UserListResponseHandler(viewModel, trailListRequest, 1);
        ResultHandler resultHandler2 = new ResultHandler(viewModel, 1);
        NetworkTasks.fetchWithCache(trailListRequest, responseHandler2, resultHandler2);
      }
    } else {
      // Nothing is fetched here, so the flag is cleared directly; otherwise loading would stay on.
      viewModel.loadingLive.h(false);
    }
    return E3.B_2.a;
  }

  @Override
  public final I3.e_2 create(Object obj, I3.e_2 continuation) {
    return new UserListFetchJob(owner, isRefresh, continuation);
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    // Builds a fresh job for the new continuation and runs it straight away.
    return (((UserListFetchJob) create((d4.u_2) obj, (I3.e_2) obj2)).invokeSuspend(E3.B_2.a));
  }
}
