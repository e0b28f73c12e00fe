/*
 * Keeps a pack-item row's views in step with a PackViewModel. Construction locates the views, some
 * by id and the rest by tag, sets the full-rebind bit and requests a rebind. setPack swaps the
 * model and sets the variable bit. Once a field of the model is registered, its changes arrive
 * through onFieldChange, which sets one dirty bit per field. executeBindings takes and clears the
 * bits under the lock, re-reads and re-registers only the marked fields, and writes those values
 * to the matching views, so the mDirtyFlags bit layout ties every method together.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.images;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradario.beat.maker.star.dancing.rhythm.game.R;
import com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs.PackViewModel;

public final class ItemPackBindingImpl extends ItemPackBinding  {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that are exposed only as fields, and never written by executeBindings,
     * to slots 6 to 9 of the bindings array. Slots 0 to 5 hold the root and the five bound views,
     * which are found by tag.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.vItemPackLeftView, 6);
        sViewsWithIds.put(R.id.ibItemPackPreviewButton, 7);
        sViewsWithIds.put(R.id.ivItemPackPreviewBackground, 8);
        sViewsWithIds.put(R.id.ivItemPackStar, 9);
    }
    // views
    private final RelativeLayout mboundView0;

    // Bits 0-4: observed fields, bit 5: pack variable, bit 6: full rebind
    private long mDirtyFlags = -1L;

    public ItemPackBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 10 is the size of the bindings array: the root at 0, five tagged views at 1 to 5 and
        // four id-mapped views at 6 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ItemPackBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array order does not follow the field order. For example, the preview image is slot
        // 1 and the left star slot 2, so any change to the layout's tags or to sViewsWithIds must
        // be mirrored in these indices.
        super(bindingComponent, root
            , (ImageButton) bindings[7]
            , (ImageView) bindings[2]
            , (ImageView) bindings[1]
            , (ImageView) bindings[8]
            , (ImageView) bindings[9]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[3]
            , (View) bindings[6]
            );
        // Drops the tag each bound view was found by. setRootTag below then ties this binding to
        // the root view.
        this.ivItemPackLeftStar.setTag(null);
        this.ivItemPackPreviewImage.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleView.setTag(null);
        this.tvItemPackDifficulty.setTag(null);
        this.tvItemPackPrice.setTag(null);
        setRootTag(root);
        synchronized(this) {
                // Overwrites the -1 from the field initializer with only the full-rebind bit 0x40.
                // That bit is in every mask in executeBindings, so the first pass reads and
                // registers all five fields.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Same reset as in the constructor. Any pending field bits are replaced by the
                // full-rebind bit, which covers all of them anyway.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // 1 is the variable's id, the one the setter below notifies.
        if (variableId == 1) {
            // The cast throws ClassCastException for anything other than a PackViewModel or null.
            // Every other id returns false, so the caller knows the variable was not taken.
            setPack((PackViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit counts, including a field bit that onFieldChange set after the last
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setPack(PackViewModel Pack) {
        this.mPack = Pack;
        synchronized(this) {
            // Bit 0x20 is part of all five read masks. The next pass therefore re-reads every
            // field from the new pack and moves each slot's registration from the old pack's
            // observables to the new ones.
            mDirtyFlags |= 0x20L;
        }
        // Tells observers of this binding that variable 1 changed, before the rebind is scheduled.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    // Called when one of the registered observable fields changes
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings, 0 to 4. Any
        // other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangePackTitle(fieldId);
            case 1 :
                return onChangePackLeftStar(fieldId);
            case 2 :
                return onChangePackPrice(fieldId);
            case 3 :
                return onChangePackSubtitle(fieldId);
            case 4 :
                return onChangePackPreviewIcon(fieldId);
        }
        return false;
    }
    private boolean onChangePackTitle(int fieldId) {
        switch (fieldId) {

            // fieldId 0 means the observable's whole value changed, which is what ObservableField
            // and ObservableInt report on set. Any other id is ignored and returns false.
            case 0 :
            {
                synchronized(this) {
                    // Only the title bit is set, so the next pass refreshes titleView alone.
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangePackLeftStar(int fieldId) {
        switch (fieldId) {

            case 0 :
            {
                synchronized(this) {
                    // Marks only the left-star image as stale. The other handlers below follow the
                    // same rule with bits 0x4, 0x8 and 0x10.
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangePackPrice(int fieldId) {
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
    private boolean onChangePackSubtitle(int fieldId) {
        switch (fieldId) {

            case 0 :
            {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangePackPreviewIcon(int fieldId) {
        switch (fieldId) {

            case 0 :
            {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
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
            // Takes and clears the flags in one locked step. A field change that arrives while the
            // views are being written then sets a fresh bit for the next pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults reach a view only when the pack or the field object is null. The same
        // mask that skips a read also skips its write.
        String packPreviewIconGet = null;
        int packLeftStarGet = 0;
        // pack
        PackViewModel pack = mPack;
        String packTitleGet = null;
        String packSubtitleGet = null;
        String packPriceGet = null;
        // pack.subtitle
        ObservableField<String> packSubtitle = null;
        // pack.leftStar
        ObservableInt packLeftStar = null;
        // pack.title
        ObservableField<String> packTitle = null;
        // pack.previewIcon
        ObservableField<String> packPreviewIcon = null;
        // pack.price
        ObservableField<String> packPrice = null;

        // 0x7f covers all seven bits, so a pass with no bits set reads nothing.
        if ((dirtyFlags & 0x7fL) != 0) {


            // 0x61 is the title bit 0x1 plus the variable bit and the full-rebind bit. Example: a
            // title change leaves dirtyFlags at 0x1, so this block runs, while 0x62, 0x64, 0x68
            // and 0x70 all test zero and those fields are neither re-read nor re-registered.
            if ((dirtyFlags & 0x61L) != 0) {

                    // pack.title
                    packTitle = (pack != null) ? pack.getTitle() : null;

                    // Puts the listener for slot 0 on this title field, replacing any earlier one.
                    // With a null pack the slot is cleared, so the old pack stops triggering
                    // updates.
                    updateRegistration(0, packTitle);


                if (packTitle != null) {
                    // read pack.title.get()
                    packTitleGet = packTitle.get();
                }
            }
            // The later blocks repeat the title pattern with their own bit and slot: left star 0x2
            // and slot 1 from getLockIconRes, price 0x4 and slot 2 from getStarsText, subtitle 0x8
            // and slot 3 from getGenre, preview icon 0x10 and slot 4 from getImageUrl.
            if ((dirtyFlags & 0x62L) != 0) {

                    // pack.leftStar
                    packLeftStar = (pack != null) ? pack.getLockIconRes() : null;

                    updateRegistration(1, packLeftStar);


                if (packLeftStar != null) {
                    // read pack.leftStar.get()
                    packLeftStarGet = packLeftStar.get();
                }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    // pack.price
                    packPrice = (pack != null) ? pack.getStarsText() : null;

                    updateRegistration(2, packPrice);


                if (packPrice != null) {
                    // read pack.price.get()
                    packPriceGet = packPrice.get();
                }
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    // pack.subtitle
                    packSubtitle = (pack != null) ? pack.getGenre() : null;

                    updateRegistration(3, packSubtitle);


                if (packSubtitle != null) {
                    // read pack.subtitle.get()
                    packSubtitleGet = packSubtitle.get();
                }
            }
            if ((dirtyFlags & 0x70L) != 0) {

                    // pack.previewIcon
                    packPreviewIcon = (pack != null) ? pack.getImageUrl() : null;

                    updateRegistration(4, packPreviewIcon);


                if (packPreviewIcon != null) {
                    // read pack.previewIcon.get()
                    packPreviewIconGet = packPreviewIcon.get();
                }
            }
        }
        // Views are written only after all reads, each under the same mask as its read. A view is
        // therefore never set from a value that was not refreshed in this pass.
        if ((dirtyFlags & 0x62L) != 0) {

            // The int read from getLockIconRes goes to ImageLoader.setImage. It stays 0 when the
            // pack or the field is null.
            ImageLoader.setImage(this.ivItemPackLeftStar, packLeftStarGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            // The string read from getImageUrl goes to ImageLoader.loadUrl. It is null when the
            // pack or the field is null.
            ImageLoader.loadUrl(this.ivItemPackPreviewImage, packPreviewIconGet);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            TextViewBindingAdapter.setText(this.titleView, packTitleGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            // The difficulty text view shows the value read from getGenre.
            TextViewBindingAdapter.setText(this.tvItemPackDifficulty, packSubtitleGet);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            // The price text view shows the value read from getStarsText.
            TextViewBindingAdapter.setText(this.tvItemPackPrice, packPriceGet);
        }
    }

}
