/*
 * Keeps the results screen's three star images and its title in step with a ResultsViewModel.
 * Construction locates the views, sets the full-rebind bit 0x20 and requests a rebind. setResults
 * swaps the model and sets bit 0x10. Each registered field reports changes through onFieldChange,
 * which sets one bit among 0x1 to 0x8. executeBindings takes and clears the bits under the lock,
 * re-reads and re-registers the marked fields, then passes star ints to ImageLoader.setImage and
 * the title to titleView.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.images;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradario.beat.maker.star.dancing.rhythm.game.R;
import com.dradario.beat.maker.star.dancing.rhythm.game.results.ResultsViewModel;

public final class ResultsBindingImpl extends ResultsBinding  {

    private static final IncludedLayouts sIncludes = null;
    /**
     * The restart, score, next and leaderboard views are found by id in slots 5 to 8. Slots 0 to 4
     * are the root, the three star images and the title, found by tag. tvResultsScore is only
     * exposed as a field and is not written here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.ibResultsRestart, 5);
        sViewsWithIds.put(R.id.tvResultsScore, 6);
        sViewsWithIds.put(R.id.bResultsNext, 7);
        sViewsWithIds.put(R.id.llResultsLeaderboardContent, 8);
    }
    // views
    private final RelativeLayout mboundView0;

    // Bits 0-3: observed fields, bit 4: results variable, bit 5: full rebind
    private long mDirtyFlags = -1L;

    public ResultsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 9 is the bindings array size: the root, four tagged views and four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ResultsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Star fields and slots do not line up by number: ivResultsStar2 is slot 2, ivResultsStar3
        // slot 1 and ivResultsStar slot 3.
        super(bindingComponent, root
            , (Button) bindings[7]
            , (ImageButton) bindings[5]
            , (ImageView) bindings[2]
            , (ImageView) bindings[1]
            , (ImageView) bindings[3]
            , (LinearLayout) bindings[8]
            , (TextView) bindings[4]
            , (TextView) bindings[6]
            );
        this.ivResultsStar2.setTag(null);
        this.ivResultsStar3.setTag(null);
        this.ivResultsStar.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        synchronized(this) {
                // The full-rebind bit 0x20 replaces the -1 initializer. It is in all four read
                // masks.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // 2 is the variable's id, the one the setter below notifies.
        if (variableId == 2) {
            // Any argument other than a ResultsViewModel or null throws ClassCastException. Other
            // ids return false.
            setResults((ResultsViewModel) variable);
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
    public final void setResults(ResultsViewModel Results) {
        this.mResults = Results;
        synchronized(this) {
            // 0x10 is in all four masks, so the next pass re-reads each star and the title from
            // the new results and moves each slot's registration to them.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    // Called when one of the registered observable fields changes
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 0 to 3 map to the first, second and third star and the title, as passed to
        // updateRegistration. Any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeResultsFirstStarImage(fieldId);
            case 1 :
                return onChangeResultsSecondStarImage(fieldId);
            case 2 :
                return onChangeResultsThirdStarImage(fieldId);
            case 3 :
                return onChangeResultsTitle(fieldId);
        }
        return false;
    }
    private boolean onChangeResultsFirstStarImage(int fieldId) {
        switch (fieldId) {

            // fieldId 0 is the whole-value change an ObservableInt reports on set. Any other id is
            // ignored.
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
    private boolean onChangeResultsSecondStarImage(int fieldId) {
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
    private boolean onChangeResultsThirdStarImage(int fieldId) {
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
    private boolean onChangeResultsTitle(int fieldId) {
        switch (fieldId) {

            // The title follows the same fieldId 0 rule, as an ObservableField.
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

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change that arrives during the writes is
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Star values default to 0 and the title to null. They reach a view only when results or
        // its field is null, since a skipped read also skips the write.
        int resultsFirstStarImageGet = 0;
        int resultsSecondStarImageGet = 0;
        int resultsThirdStarImageGet = 0;
        String resultsTitleGet = null;
        // results
        ResultsViewModel results = mResults;
        // results.thirdStarImage
        ObservableInt resultsThirdStarImage1 = null;
        // results.secondStarImage
        ObservableInt resultsSecondStarImage = null;
        // results.title
        ObservableField<String> resultsTitle1 = null;
        // results.firstStarImage
        ObservableInt resultsFirstStarImage1 = null;

        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x31 is the first-star bit 0x1 plus 0x10 and 0x20. Example: only the third star
            // changes, leaving 0x4, so just the 0x34 block reads and only ivResultsStar3 is
            // updated.
            if ((dirtyFlags & 0x31L) != 0) {

                    // results.firstStarImage
                    resultsFirstStarImage1 = (results != null) ? results.getStar1Visible() : null;

                    // The first star reads getStar1Visible into slot 0. A null results clears the
                    // slot.
                    updateRegistration(0, resultsFirstStarImage1);


                if (resultsFirstStarImage1 != null) {
                    // read results.firstStarImage.get()
                    resultsFirstStarImageGet = resultsFirstStarImage1.get();
                }
            }
            // Second star: getStar2Visible, bit 0x2, slot 1. The third star below uses
            // getStar3Visible, bit 0x4, slot 2, and the title uses getTitle, bit 0x8, slot 3.
            if ((dirtyFlags & 0x32L) != 0) {

                    // results.secondStarImage
                    resultsSecondStarImage = (results != null) ? results.getStar2Visible() : null;

                    updateRegistration(1, resultsSecondStarImage);


                if (resultsSecondStarImage != null) {
                    // read results.secondStarImage.get()
                    resultsSecondStarImageGet = resultsSecondStarImage.get();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {

                    // results.thirdStarImage
                    resultsThirdStarImage1 = (results != null) ? results.getStar3Visible() : null;

                    updateRegistration(2, resultsThirdStarImage1);


                if (resultsThirdStarImage1 != null) {
                    // read results.thirdStarImage.get()
                    resultsThirdStarImageGet = resultsThirdStarImage1.get();
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {

                    // results.title
                    resultsTitle1 = (results != null) ? results.getTitle() : null;

                    updateRegistration(3, resultsTitle1);


                if (resultsTitle1 != null) {
                    // read results.title.get()
                    resultsTitleGet = resultsTitle1.get();
                }
            }
        }
        // The writes follow view order, not slot order. The second star value goes to
        // ivResultsStar2, the third to ivResultsStar3 and the first to ivResultsStar, each passed
        // as an int to ImageLoader.setImage.
        if ((dirtyFlags & 0x32L) != 0) {

            ImageLoader.setImage(this.ivResultsStar2, resultsSecondStarImageGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            ImageLoader.setImage(this.ivResultsStar3, resultsThirdStarImageGet);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            ImageLoader.setImage(this.ivResultsStar, resultsFirstStarImageGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            // titleView shows the getTitle value, or null text when results or its title field is
            // null.
            TextViewBindingAdapter.setText(this.titleView, resultsTitleGet);
        }
    }

}
