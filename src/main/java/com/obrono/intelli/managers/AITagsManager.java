/*
 * Loads AI tags and reports the start, success or failure to one listener. When a search term is
 * given or a connection is reported, a worker thread builds a fresh API object for that request
 * and sends it, and the results come back through the handler. Offline with no term, it reads
 * cached tags and calls the listener at once on the caller's thread. getAiTags returns the tags
 * held by the last API object that succeeded, or by the one created in the constructor if none
 * has.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.os.Handler;

import com.obrono.intelli.entities.ai.AiTags;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.zoolz_inteli_apis.AITags_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

public class AITagsManager {
  private final Handler mhHandler;
  private Context mContext;
  private AITags_API aiTags_api;
  private OnGetAITagsListener onGetAITagsListener;
  private DataStorage mDataStorage;

  public AITagsManager(Context mContext, OnGetAITagsListener onGetAITagsListener) {
    this.mContext = mContext;
    aiTags_api = new AITags_API(mContext);
    // The no-argument Handler posts to the looper of the thread that builds this manager, so
    // network callbacks reach the listener on that thread.
    mhHandler = new Handler();
    this.onGetAITagsListener = onGetAITagsListener;
    mDataStorage = new DataStorage(mContext);
  }

  public void requestAiTags(boolean isEnableSearch) {
    requestAiTags(isEnableSearch, null);
  }

  public void requestAiTags(String searchTag) {
    requestAiTags(true, searchTag);
  }

  public void requestAiTags(boolean isEnableSearch, final String searchTag) {

    // A non-empty term always goes to the server, even when no connection is reported: for
    // example, "cat" while offline still sends a request, but null while offline falls back to the
    // cache.
    if (!AppUtil.isNullOrEmpty(searchTag) || AppUtil.isInternetConnectionsAvailble(mContext)) {
      // A new object for each request, so concurrent requests don't share search-term settings.
      final AITags_API api = new AITags_API(mContext);
      new Thread(new Runnable() {
        @Override
        public void run() {
          mhHandler.post(new Runnable() {
            @Override
            public void run() {
              // Posted before the request is sent, so the listener hears of the start before any
              // result.
              onGetAITagsListener.onRequestAITagsStarted();
            }
          });
          // A null or empty search term leaves this request's API object without a term.
          if (!AppUtil.isNullOrEmpty(searchTag)) {
            api.setSearchTag(searchTag);
          } else {
            api.removeSearchTag();
          }
          api.setHeaderParameters("");
          api.setTagCount(500);
          api.setListener(new ResponseListener() {
            @Override public void onSuccessResponse(ServerResponse response) {
              mhHandler.post(new Runnable() {
                @Override
                public void run() {
                  // The results are read from this request's own API object, which then becomes
                  // the one behind getAiTags().
                  aiTags_api = api;
                  onGetAITagsListener.onRequestAITagsSuccess(api.getmTagSuggestions(),
                      api.getAITags(), isEnableSearch);
                }
              });
            }

            @Override public void onFailedResponse(final ServerResponse response) {
              super.onFailedResponse(response);
              mhHandler.post(new Runnable() {
                @Override
                public void run() {
                  onGetAITagsListener.onRequestAITagsFailed(response);
                }
              });
            }
          }).sendRequest();
        }
      }).start();
    } else {
      // Offline without a search term: fall back to the cached tags
      onGetAITagsListener.onRequestAITagsStarted();
      AiTags aiTags = mDataStorage.readeAiTagsFromCache();
      if (aiTags != null) {
        // Cached tags come with no suggestions, so an empty array is passed.
        onGetAITagsListener.onRequestAITagsSuccess(new String[] { }, aiTags, isEnableSearch);
      } else {
        // A cache miss is reported as a locally built general-error response.
        onGetAITagsListener
            .onRequestAITagsFailed(new ServerResponse().setState(ServerResponse.ResponseState.GeneralError));
      }
    }
  }

  public AiTags getAiTags() {
    return aiTags_api.getAITags();
  }

  public interface OnGetAITagsListener {

    void onRequestAITagsFailed(ServerResponse response);

    void onRequestAITagsSuccess(String[] tagSugests, AiTags aiTags, boolean isEnableSearch);

    void onRequestAITagsStarted();
  }
}
