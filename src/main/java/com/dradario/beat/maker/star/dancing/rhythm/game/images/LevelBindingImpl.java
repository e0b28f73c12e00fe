/*
 * Keeps three text views of the level-select screen in step with a LevelsViewModel. Construction
 * locates the views, sets the full-rebind bit and requests a rebind. setLevel swaps the model and
 * sets the variable bit. Each registered field reports changes through onFieldChange, which sets
 * one dirty bit for that field. executeBindings takes and clears the bits under the lock, re-reads
 * and re-registers only the marked fields, and sets the matching text. Bit 0x8 (variable) and bit
 * 0x10 (full rebind) are in every mask, so either one refreshes all three fields.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.images;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradario.beat.maker.star.dancing.rhythm.game.R;
import com.dradario.beat.maker.star.dancing.rhythm.game.level.LevelsViewModel;

public final class LevelBindingImpl extends LevelBinding  {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Slots 4 and 5 hold the rating container and the levels container, found by id. Slots 0 to 3
     * are the root and three tagged text views.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tvSelectLevelRating, 4);
        sViewsWithIds.put(R.id.llSelectLevelLevelsContainer, 5);
    }
    // views
    private final RelativeLayout mboundView0;

    // Bits 0-2: observed fields, bit 3: level variable, bit 4: full rebind
    private long mDirtyFlags = -1L;

    public LevelBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 6 is the bindings array size: the root, three tagged views and two id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LevelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // titleView is slot 2 and ratingView slot 1. These indices must match the layout's tags.
        super(bindingComponent, root
            , (LinearLayout) bindings[5]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (LinearLayout) bindings[4]
            , (TextView) bindings[1]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleView.setTag(null);
        this.tvSelectLevelProgress.setTag(null);
        this.ratingView.setTag(null);
        setRootTag(root);
        synchronized(this) {
                // Replaces the -1 initializer with the full-rebind bit 0x10, which all three read
                // masks include.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // 2 is the variable's id, the one the setter below notifies.
        if (variableId == 2) {
            // Any argument other than a LevelsViewModel or null throws ClassCastException. Other
            // ids return false.
            setLevel((LevelsViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setLevel(LevelsViewModel Level) {
        this.mLevel = Level;
        synchronized(this) {
            // 0x8 is in all three masks, so the next pass re-reads each field from the new level
            // and moves each slot's registration to it.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    // Called when one of the registered observable fields changes
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 0 to 2 match the updateRegistration calls for title, progress and rating. Any
        // other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeLevelTitle(fieldId);
            case 1 :
                return onChangeLevelSubtitle(fieldId);
            case 2 :
                return onChangeLevelRating(fieldId);
        }
        return false;
    }
    private boolean onChangeLevelTitle(int fieldId) {
        switch (fieldId) {

            // fieldId 0 is the whole-value change an ObservableField reports on set. Any other id
            // is ignored, and the two handlers below follow the same rule with bits 0x2 and 0x4.
            case 0 :
            {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeLevelSubtitle(int fieldId) {
        switch (fieldId) {

            case 0 :
            {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeLevelRating(int fieldId) {
        switch (fieldId) {

            case 0 :
            {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock. A change that arrives during the writes sets a
            // new bit and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // level.rating.get()
        String levelRatingGet = null;
        // level.subtitle
        ObservableField<String> levelSubtitle = null;
        // level.rating
        ObservableField<String> levelRating = null;
        // level.subtitle.get()
        String levelSubtitleGet = null;
        // level.title
        ObservableField<String> levelTitle = null;
        // level
        LevelsViewModel level = mLevel;
        // level.title.get()
        String levelTitleGet1 = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 is the title bit 0x1 plus 0x8 and 0x10. Example: a progress change leaves 0x2,
            // so only the 0x1a block reads and only tvSelectLevelProgress is written.
            if ((dirtyFlags & 0x19L) != 0) {

                    // level.title
                    levelTitle = (level != null) ? level.getLevelName() : null;

                    // Slot 0 now listens to this title field. A null level clears the slot, so the
                    // old level no longer triggers updates.
                    updateRegistration(0, levelTitle);


                if (levelTitle != null) {
                    // read level.title.get()
                    levelTitleGet1 = levelTitle.get();
                }
            }
            // The progress text comes from getProgressText and is registered in slot 1.
            if ((dirtyFlags & 0x1aL) != 0) {

                    // level.subtitle
                    levelSubtitle = (level != null) ? level.getProgressText() : null;

                    updateRegistration(1, levelSubtitle);


                if (levelSubtitle != null) {
                    // read level.subtitle.get()
                    levelSubtitleGet = levelSubtitle.get();
                }
            }
            // The rating text comes from getStars, is registered in slot 2 and is shown in
            // ratingView.
            if ((dirtyFlags & 0x1cL) != 0) {

                    // level.rating
                    levelRating = (level != null) ? level.getStars() : null;

                    updateRegistration(2, levelRating);


                if (levelRating != null) {
                    // read level.rating.get()
                    levelRatingGet = levelRating.get();
                }
            }
        }
        // Each write uses its read's mask, so a view gets null text only when the level or its
        // field is null.
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.titleView, levelTitleGet1);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            TextViewBindingAdapter.setText(this.tvSelectLevelProgress, levelSubtitleGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            TextViewBindingAdapter.setText(this.ratingView, levelRatingGet);
        }
    }

}
