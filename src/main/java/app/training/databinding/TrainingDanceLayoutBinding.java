/*
 * Typed data binding for the training_class_dance_layout layout. It exposes the action button,
 * dance frame, response view and surface view as fields. Its static factories either inflate the
 * layout or bind an already inflated view. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() to the ones that take a component. Those hand the layout
 * id to the data binding library, and the registered mapper creates the concrete binding.
 */
package app.training.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elmetra.base.view.CommonShapeButton;
import com.elmetra.tvsport.R;
import com.elmetra.tvsport.widget.DanceResponseView;
import com.elmetra.tvsport.widget.DanceSurfaceView;

public abstract class TrainingDanceLayoutBinding extends ViewDataBinding {

    @NonNull
    public final CommonShapeButton actionButton;

    @NonNull
    public final FrameLayout danceLayout;

    @NonNull
    public final DanceResponseView responseView;

    @NonNull
    public final DanceSurfaceView surfaceView;

    /**
     * Subclasses pass views already found in the inflated hierarchy. The fields are final, so a
     * binding keeps the same view references for its lifetime.
     */
    public TrainingDanceLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                         CommonShapeButton actionButton, FrameLayout danceLayout, DanceResponseView responseView, DanceSurfaceView surfaceView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionButton = actionButton;
        this.danceLayout = danceLayout;
        this.responseView = responseView;
        this.surfaceView = surfaceView;
    }

    @NonNull
    public static TrainingDanceLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds a view inflated from training_class_dance_layout elsewhere. The view must carry that
     * layout's binding tag, or the mapper throws.
     */
    public static TrainingDanceLayoutBinding bindDefault(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static TrainingDanceLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (TrainingDanceLayoutBinding) inflateInternal(inflater, com.elmetra.tvsport.R.layout.training_class_dance_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static TrainingDanceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static TrainingDanceLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Always inflates without a parent and without attaching, so the caller must add the root
        // view itself.
        return (TrainingDanceLayoutBinding) inflateInternal(inflater, R.layout.training_class_dance_layout, null, false, bindingComponent);
    }

    @Deprecated
    public static TrainingDanceLayoutBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (TrainingDanceLayoutBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.training_class_dance_layout);
    }
}
