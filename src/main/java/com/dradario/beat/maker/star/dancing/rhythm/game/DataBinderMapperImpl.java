/*
 * Maps layout resource ids to generated data-binding classes for three layouts: results, level
 * selection and item pack. A static table first turns a layout id into a small internal index. The
 * view's tag is then compared with the tag expected for that layout before the matching binding is
 * built. Unknown layouts return null. The base adapters library mapper is reported as a dependency
 * through collectDependencies.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.dradario.beat.maker.star.dancing.rhythm.game.images.ItemPackBindingImpl;
import com.dradario.beat.maker.star.dancing.rhythm.game.images.LevelBindingImpl;
import com.dradario.beat.maker.star.dancing.rhythm.game.images.ResultsBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Indices start at 1 because SparseIntArray.get returns 0 for a missing key, and the callers
   * treat 0 as an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYRESULTS = 1;

  private static final int LAYOUT_ACTIVITYSELECTLEVEL = 2;

  private static final int LAYOUT_ITEMPACK = 3;

  private static final SparseIntArray layoutIdToIndex = new SparseIntArray(3);

  static {
    layoutIdToIndex.put(R.layout.activity_results, LAYOUT_ACTIVITYRESULTS);
    layoutIdToIndex.put(R.layout.activity_select_level, LAYOUT_ACTIVITYSELECTLEVEL);
    layoutIdToIndex.put(R.layout.item_pack, LAYOUT_ITEMPACK);
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, a layout id not registered in the static block gives 0, skips the switch and
    // returns null, while R.layout.item_pack gives 3 and reaches the item pack case.
    int localizedLayoutId = layoutIdToIndex.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A recognised layout with no tag throws RuntimeException. A non-null tag that differs from
      // the expected string throws IllegalArgumentException in its case.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYRESULTS: {
          if("layout/activity_results_0".equals(tag)) {
            return new ResultsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_results is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSELECTLEVEL: {
          if("layout/activity_select_level_0".equals(tag)) {
            return new LevelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_select_level is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPACK: {
          if("layout/item_pack_0".equals(tag)) {
            return new ItemPackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_pack is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    // For a registered layout this variant only requires the first view to carry a tag; every path
    // that does not throw returns null.
    if(view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdToIndex.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
