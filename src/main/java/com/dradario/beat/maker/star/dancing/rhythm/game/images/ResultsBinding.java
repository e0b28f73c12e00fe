/*
 * Declares the view references and the results slot for the results screen binding. The
 * constructor stores eight views and reserves four observable slots, and subclasses implement
 * setResults to push a ResultsViewModel's star images and title into these views.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.images;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.beat.maker.star.dancing.rhythm.game.results.ResultsViewModel;

public abstract class ResultsBinding extends ViewDataBinding {
  public final Button bResultsNext;

  public final ImageButton ibResultsRestart;

  public final ImageView ivResultsStar2;

  public final ImageView ivResultsStar3;

  public final ImageView ivResultsStar;

  public final LinearLayout llResultsLeaderboardContent;

  public final TextView titleView;

  public final TextView tvResultsScore;

  /**
   * Current view model. It is null until setResults assigns it.
   */
  protected ResultsViewModel mResults;

  protected ResultsBinding(DataBindingComponent _bindingComponent, View _root,
      Button bResultsNext, ImageButton ibResultsRestart, ImageView ivResultsStar2,
      ImageView ivResultsStar3, ImageView ivResultsStar, LinearLayout llResultsLeaderboardContent,
      TextView titleView, TextView tvResultsScore) {
    // 4 is the number of observable slots the base binding tracks: three star images in slots 0 to
    // 2 and the title in slot 3.
    super(_bindingComponent, _root, 4);
    this.bResultsNext = bResultsNext;
    this.ibResultsRestart = ibResultsRestart;
    this.ivResultsStar2 = ivResultsStar2;
    this.ivResultsStar3 = ivResultsStar3;
    this.ivResultsStar = ivResultsStar;
    this.llResultsLeaderboardContent = llResultsLeaderboardContent;
    this.titleView = titleView;
    this.tvResultsScore = tvResultsScore;
  }

  public abstract void setResults(ResultsViewModel results);
}
