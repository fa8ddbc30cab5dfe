// Written as the data-binding compiler generates it from res/layout/activity_avi_video_player.xml
// (the build has no data-binding compiler).
package com.obrono.intelli.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obrono.intelli.R;
import java.lang.Deprecated;
import java.lang.Object;

public abstract class ActivityAviVideoPlayerBinding extends ViewDataBinding {
  @NonNull
  public final SurfaceView videoSurface;

  @NonNull
  public final FrameLayout videoSurfaceContainer;

  protected ActivityAviVideoPlayerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SurfaceView videoSurface, FrameLayout videoSurfaceContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.videoSurface = videoSurface;
    this.videoSurfaceContainer = videoSurfaceContainer;
  }

  @NonNull
  public static ActivityAviVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_avi_video_player, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ActivityAviVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityAviVideoPlayerBinding>inflateInternal(inflater, R.layout.activity_avi_video_player, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAviVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_avi_video_player, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ActivityAviVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAviVideoPlayerBinding>inflateInternal(inflater, R.layout.activity_avi_video_player, null, false, component);
  }

  public static ActivityAviVideoPlayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ActivityAviVideoPlayerBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityAviVideoPlayerBinding)bind(component, view, R.layout.activity_avi_video_player);
  }
}
