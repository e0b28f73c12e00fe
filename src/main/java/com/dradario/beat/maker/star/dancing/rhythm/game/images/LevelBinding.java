/*
 * Declares the view references and the level slot for the level-select screen binding. Subclasses
 * implement setLevel to copy a LevelsViewModel's text into these views.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.images;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.beat.maker.star.dancing.rhythm.game.level.LevelsViewModel;

public abstract class LevelBinding extends ViewDataBinding {
  public final LinearLayout llSelectLevelLevelsContainer;

  public final TextView titleView;

  public final TextView tvSelectLevelProgress;

  public final LinearLayout tvSelectLevelRating;

  public final TextView ratingView;

  /**
   * Current view model. It is null until setLevel assigns it.
   */
  protected LevelsViewModel mLevel;

  protected LevelBinding(DataBindingComponent _bindingComponent, View _root,
      LinearLayout llSelectLevelLevelsContainer, TextView titleView,
      TextView tvSelectLevelProgress, LinearLayout tvSelectLevelRating, TextView ratingView) {
    // 3 is the number of observable slots the base binding tracks. It matches the title, progress
    // and rating fields the implementation registers in slots 0 to 2.
    super(_bindingComponent, _root, 3);
    this.llSelectLevelLevelsContainer = llSelectLevelLevelsContainer;
    this.titleView = titleView;
    this.tvSelectLevelProgress = tvSelectLevelProgress;
    this.tvSelectLevelRating = tvSelectLevelRating;
    this.ratingView = ratingView;
  }

  public abstract void setLevel(LevelsViewModel level);
}
