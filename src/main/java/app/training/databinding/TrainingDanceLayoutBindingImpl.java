/*
 * Concrete binding for the dance layout, which has no variables or observable fields. The
 * constructor maps the layout's tagged root and four id-bearing children into a five-slot array,
 * passes them to the base class and schedules one rebind. The only state is mDirtyFlags, guarded
 * by the binding's monitor: invalidateAll sets it, hasPendingBindings reports it, and
 * executeBindings clears it without updating any view.
 */
package app.training.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elmetra.base.view.CommonShapeButton;
import com.elmetra.tvsport.widget.DanceResponseView;
import com.elmetra.tvsport.widget.DanceSurfaceView;

public class TrainingDanceLayoutBindingImpl extends TrainingDanceLayoutBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    public static final SparseIntArray SPARSE_VIEW_IDS = new SparseIntArray();

    static {
        // Each id maps to its slot in the array built by mapBindings, with slot 0 reserved for the
        // root. These indices must match the casts in the constructor.
        SPARSE_VIEW_IDS.put(com.elmetra.tvsport.R.id.danceLayout, 1);
        SPARSE_VIEW_IDS.put(com.elmetra.tvsport.R.id.actionButton, 2);
        SPARSE_VIEW_IDS.put(com.elmetra.tvsport.R.id.surfaceView, 3);
        SPARSE_VIEW_IDS.put(com.elmetra.tvsport.R.id.responseView, 4);
    }

    @NonNull
    public final ConstraintLayout mboundView0;

    /**
     * Starts with every bit set. The constructor resets it to 1 through invalidateAll().
     */
    public long mDirtyFlags = -1L;

    public TrainingDanceLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent component, @NonNull View view) {
        this(component, view, mapBindings(component, view, 5, INCLUDES, SPARSE_VIEW_IDS));
    }

    public TrainingDanceLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (CommonShapeButton) bindings[2]
                , (FrameLayout) bindings[1]
                , (DanceResponseView) bindings[4]
                , (DanceSurfaceView) bindings[3]
                );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root's layout tag, which the mapper checked before creating this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so no change ever needs a
        // rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id without storing the value.
        boolean variableSet = true;
        return variableSet;
    }

}
