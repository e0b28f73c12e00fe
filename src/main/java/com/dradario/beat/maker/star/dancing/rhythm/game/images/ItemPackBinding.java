/*
 * Declares the view references and the pack slot for a pack-item row binding. The constructor
 * stores the nine views it is handed and reserves five observable slots in the base binding.
 * bind(View) attaches to an already inflated item_pack layout, and subclasses implement setPack to
 * push a PackViewModel's values into these views.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.images;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.beat.maker.star.dancing.rhythm.game.R;
import com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs.PackViewModel;

public abstract class ItemPackBinding extends ViewDataBinding {
  public final ImageButton ibItemPackPreviewButton;

  public final ImageView ivItemPackLeftStar;

  public final ImageView ivItemPackPreviewImage;

  public final ImageView ivItemPackPreviewBackground;

  public final ImageView ivItemPackStar;

  public final TextView titleView;

  public final TextView tvItemPackDifficulty;

  public final TextView tvItemPackPrice;

  public final View vItemPackLeftView;

  /**
   * Current view model. It is null until setPack assigns it, and the subclass reads it each time
   * it copies values into the views.
   */
  protected PackViewModel mPack;

  protected ItemPackBinding(DataBindingComponent _bindingComponent, View _root,
      ImageButton ibItemPackPreviewButton, ImageView ivItemPackLeftStar,
      ImageView ivItemPackPreviewImage, ImageView ivItemPackPreviewBackground,
      ImageView ivItemPackStar, TextView titleView, TextView tvItemPackDifficulty,
      TextView tvItemPackPrice, View vItemPackLeftView) {
    // 5 is the number of observable slots the base binding tracks. It matches the five fields the
    // implementation registers in slots 0 to 4: title, left star, price, subtitle and preview
    // icon.
    super(_bindingComponent, _root, 5);
    this.ibItemPackPreviewButton = ibItemPackPreviewButton;
    this.ivItemPackLeftStar = ivItemPackLeftStar;
    this.ivItemPackPreviewImage = ivItemPackPreviewImage;
    this.ivItemPackPreviewBackground = ivItemPackPreviewBackground;
    this.ivItemPackStar = ivItemPackStar;
    this.titleView = titleView;
    this.tvItemPackDifficulty = tvItemPackDifficulty;
    this.tvItemPackPrice = tvItemPackPrice;
    this.vItemPackLeftView = vItemPackLeftView;
  }

  public static ItemPackBinding bind(View view) {
    // Uses the default binding component and the item_pack layout id. The cast is needed because
    // the base bind returns the general binding type.
    return (ItemPackBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_pack);
  }

  public abstract void setPack(PackViewModel pack);
}
