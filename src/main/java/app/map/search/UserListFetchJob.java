/*
 * Suspend lambda run in a coroutine scope. invoke builds a fresh copy through create and runs
 * invokeSuspend at once, which only starts the request and returns without suspending. The request
 * uses the signed-in user's id and open id for page 0. The refresh flag goes into the request and
 * also picks fetchNetwork or fetchWithCache. Results come back through UserListResponseHandler and
 * ResultHandler, both built with kind 0 on the network path and 1 on the cache path.
 */
package app.map.search;

import app.request.ApiRequest;
import app.boundary.ApiRequests;
import app.boundary.CallbackExecutor;
import app.location2.NetworkTasks;
import app.model.User;

/**
 * Loads the current user's lists: from the network when refreshing, through the cache otherwise.
 * Without a signed-in user only the loading flag is cleared.
 */
public final class UserListFetchJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

  public final boolean isRefresh;

  public final TrailListViewModel owner;

  public UserListFetchJob(
      TrailListViewModel viewModel, boolean refresh, kotlin.coroutines.Continuation continuation) {
    super(2, continuation);
    this.owner = viewModel;
    this.isRefresh = refresh;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    // Rethrows right away if the coroutine was resumed with a failure, before any request is
    // built.
    kotlin.ResultKt.throwOnFailure((Object) obj);
    TrailListViewModel instance = TrailListViewModel.Companion.getInstance();
    TrailListViewModel viewModel = owner;
    viewModel.getClass();
    User user = CallbackExecutor.userInfo;
    boolean refresh = isRefresh;
    // A missing user or an empty user id yields no request. That path goes to clearing the loading
    // flag below, so loading does not stay set.
    ApiRequest trailListRequest =
        (user == null || user.getId().length() == 0)
            ? null
            : ApiRequests.INSTANCE.createTrailListRequest(
                "get_user_list",
                user.getId(),
                kotlin.collections.MapsKt.mapOf(
                    new kotlin.Pair("UserId", user.getId()),
                    new kotlin.Pair("OpenId", user.getOpenId()),
                    new kotlin.Pair("PageNo", 0)),
                refresh);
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
      viewModel.getLoadingLive().postValue(false);
    }
    return kotlin.Unit.INSTANCE;
  }

  @Override
  public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
    // Copies owner and isRefresh into a new job bound to the given continuation, so each run
    // starts from the same inputs.
    return new UserListFetchJob(owner, isRefresh, continuation);
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    return (((UserListFetchJob) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE));
  }
}
