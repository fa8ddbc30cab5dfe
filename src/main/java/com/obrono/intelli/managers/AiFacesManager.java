/*
 * Fetches AI face results one page at a time and keeps the paging state between calls.
 * requestAIFaces tells the listener that a request has started, then, on a worker thread holding
 * lockRequest, loads the shared API object with the offset, limit, sort order, hidden and top-only
 * flags and a fresh tag, and sends it. Responses are posted to the handler's thread and dropped
 * unless their tag matches the latest one issued. A success advances the offset by the count
 * returned, records whether more remain and stores the allowed ID list that the next non-full
 * request sends. A full refresh restarts from offset zero with an empty allowed list.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.entities.ai.FaceEntitiy;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.zoolz_inteli_apis.AIFaces_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.List;

public class AiFacesManager {

  private Context mContext;
  private AIFaces_API aiFaces_api;
  private final Handler mhHandler;

  private int DEFAULT_PAGE_LIMIT = 25;
  /**
   * Fraction of a page used by getLoadMoreOffset.
   */
  private float loadMoreRemainingPercent = .75f;
  private int GRID_SPAN_COUNT = 3;
  /**
   * Offset of the next page. A full refresh resets it, and each handled success advances it.
   */
  private int mPageFrom = 0;
  private int mPageLimit = DEFAULT_PAGE_LIMIT;
  /**
   * IDs stored by the last handled success and sent with the next non-full request.
   */
  private List<FaceEntitiy> AllowedFacesDBIDs;
  private boolean stillHasMore;
  private boolean showHiddenFaces = false;
  private Enumeration.FaceSortOrder selectedSortType = Enumeration.FaceSortOrder.CountDescending;
  private String lastRequestTag = "";
  /**
   * Guards the paging state shared by the worker thread and the success handler.
   */
  private Object lockRequest;
  private AiFacesListener aiFacesListener;
  private boolean showTopOnly = false;

  public AiFacesManager(Context mContext, AiFacesListener aiFacesListener) {
    this.mContext = mContext;
    aiFaces_api = new AIFaces_API(mContext);
    mhHandler = new Handler();
    this.aiFacesListener = aiFacesListener;
    lockRequest = new Object();
  }

  public void requestAIFaces(final boolean fullRefresh) {
    // Only the response carrying the latest tag is delivered to the listener
    final String requestTag = String.valueOf(System.currentTimeMillis());
    aiFacesListener.onRequestAIFacesStarted(fullRefresh);
    // Set before the worker starts, so any reply to an earlier request that arrives afterwards is
    // ignored.
    lastRequestTag = requestTag;
    new Thread(new Runnable() {
      @Override
      public void run() {
        synchronized (lockRequest) {
          if (fullRefresh) {
            mPageFrom = 0;
          }
          // Recomputed for each request so a changed span count takes effect.
          mPageLimit = getPageItemsLimit();
          aiFaces_api.setHeaderParameters("");
          aiFaces_api.setPageFrom(mPageFrom);
          aiFaces_api.setPageLimit(mPageLimit);
          aiFaces_api.setSortOrder(selectedSortType);
          if (!fullRefresh) {
            aiFaces_api.setAllowedFacesDBIDs(getAllowedFacesDBIDs());
          } else {
            aiFaces_api.setAllowedFacesDBIDs(new ArrayList<FaceEntitiy>());
          }
          aiFaces_api.setTag(requestTag);
          aiFaces_api.setSearchHiddenFaces(showHiddenFaces);
          aiFaces_api.showTopOnly(showTopOnly);
          aiFaces_api.setListener(new ResponseListener() {
            @Override public void onSuccessResponse(final ServerResponse response) {
              mhHandler.post(new Runnable() {
                @Override
                public void run() {
                  synchronized (lockRequest) {
                    // Checked inside the lock so a stale reply cannot change the offset or the
                    // allowed IDs.
                    if (!shouldHandleResponse(response)) return;
                    stillHasMore = !aiFaces_api.isLast();
                    // For example, 27 faces returned at offset 27 moves the next page to offset
                    // 54.
                    mPageFrom += aiFaces_api.getAiFacesList().size();
                    setAllowedFacesDBIDs(aiFaces_api.getAllowedFacesSciDBIDs());
                    aiFacesListener.onRequestAIFacesSuccess(aiFaces_api.getAiFacesList(),
                        fullRefresh);
                  }
                }
              });
            }

            @Override public void onFailedResponse(final ServerResponse response) {
              super.onFailedResponse(response);
              mhHandler.post(new Runnable() {
                @Override
                public void run() {
                  if (!shouldHandleResponse(response)) return;
                  aiFacesListener.onRequestAIFacesFailed(response, fullRefresh);
                }
              });
            }
          }).sendRequest();
        }
      }
    }).start();
  }

  /**
   * Stores the face ID lists on the shared API object, then starts a full refresh from offset
   * zero.
   */
  public void requestRelativeFaces(List<List<String>> faceList) {
    aiFaces_api.setFaceSciDBIDs(faceList);
    requestAIFaces(true);
  }

  private boolean shouldHandleResponse(ServerResponse response) {
    return lastRequestTag.equals(response.getTag());
  }

  public void sendNetworkErrorBroadcast() {
    ServerResponse response = new ServerResponse();
    response.setState(ServerResponse.ResponseState.NetworkError);
    sendMessage(response);
  }

  public List<FaceEntitiy> getAllowedFacesDBIDs() {
    return AllowedFacesDBIDs;
  }

  public List<FaceEntitiy> getRelatedFacesDBIDs() {
    return aiFaces_api.getRelatedFacesDBIDs();
  }

  public void setAllowedFacesDBIDs(List<FaceEntitiy> allowedFacesDBIDs) {
    AllowedFacesDBIDs = allowedFacesDBIDs;
  }

  public boolean stillHasMore() {
    return this.stillHasMore;
  }

  public void setStillHasMore(boolean hasMore) {
    this.stillHasMore = hasMore;
  }

  public int getLoadMoreOffset() {
    // With the phone page limit of 27, this gives (int) 20.25 = 20.
    return (int) (mPageLimit * loadMoreRemainingPercent);
  }

  public int getPageItemsLimit() {
    // Rounds the default limit up to a whole number of grid rows: for 25 with span 3 it gives 25 +
    // (3 - 1) = 27, and with span 5 it gives 25 + (5 - 0) = 30, a full extra row.
    return (int) (DEFAULT_PAGE_LIMIT + (GRID_SPAN_COUNT - (DEFAULT_PAGE_LIMIT % GRID_SPAN_COUNT)));
  }

  public int getGridSpanCount() {
    // Tablets recompute the span from orientation before it is returned, while phones keep the
    // current value.
    if (AppUtil.bIsTablet(mContext)) {
      setTabletGridSpanCount();
    }

    return GRID_SPAN_COUNT;
  }

  public void setTabletGridSpanCount() {
    if (AppUtil.bIsTablet(mContext)) {
      if (AppUtil.isTabletProttait(mContext)) {
        GRID_SPAN_COUNT = 5;
      } else {
        GRID_SPAN_COUNT = 6;
      }
    } else {
      // Any non-tablet device falls back to three columns.
      GRID_SPAN_COUNT = 3;
    }
  }

  /**
   * Returns this for chaining; the new value takes effect from the next request's limit.
   */
  public AiFacesManager setDEFAULT_PAGE_LIMIT(int DEFAULT_PAGE_LIMIT) {
    this.DEFAULT_PAGE_LIMIT = DEFAULT_PAGE_LIMIT;
    return this;
  }

  public void setShowHiddenFaces(boolean showHiddenFaces) {
    this.showHiddenFaces = showHiddenFaces;
  }

  public Enumeration.FaceSortOrder getSortType() {
    return selectedSortType;
  }

  public void setSortFilter(Enumeration.FaceSortOrder selectedSortType) {
    this.selectedSortType = selectedSortType;
  }

  public void setShowTopOnly(boolean showTopOnly) {
    this.showTopOnly = showTopOnly;
  }

  private void sendMessage(ServerResponse response) {
    // The broadcast is limited to this app's package, so only its own receivers get the error.
    Intent intent = new Intent("serverErrorIntent");
    intent.putExtra("response", response);
    intent.setPackage(mContext.getPackageName());
    mContext.sendBroadcast(intent);
  }

  public interface AiFacesListener {

    void onRequestAIFacesFailed(ServerResponse response, boolean fullRefresh);

    void onRequestAIFacesSuccess(List<AiFace> aiFacesList, boolean fullRefresh);

    void onRequestAIFacesStarted(boolean fullRefresh);
  }
}
