/*
 * Tells the data binding library how to build bindings for this module's single layout,
 * training_class_dance_layout. A layout resource id is first translated to a local id through
 * LAYOUT_ID_MAP. SparseIntArray returns 0 for unknown ids, which equals TrainingIds.DEFAULT_ID.
 * Layouts from elsewhere therefore fall through to null and are left to the mapper returned by
 * collectDependencies.
 */
package app.training2;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.training.databinding.TrainingDanceLayoutBindingImpl;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import com.elmetra.tvsport.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrainingBinderMapper extends DataBinderMapper {

    public static final int LAYOUT_TRAINING_CLASS_DANCE = 1;

    public static final SparseIntArray LAYOUT_ID_MAP = new SparseIntArray(1);

    static {
        LAYOUT_ID_MAP.put(R.layout.training_class_dance_layout, LAYOUT_TRAINING_CLASS_DANCE);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = LAYOUT_ID_MAP.get(layoutId);
        if (localizedLayoutId > TrainingIds.DEFAULT_ID) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_TRAINING_CLASS_DANCE: {
                    // The root view's tag must be the layout name with the suffix _0. Any other
                    // non-null tag is rejected with IllegalArgumentException rather than ignored.
                    if ("layout/training_class_dance_layout_0".equals(tag)) {
                        return new TrainingDanceLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for training_class_dance_layout is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // The array form never builds a binding. For a known layout it only requires the first
        // view to carry a tag, and otherwise it returns null.
        if (views == null || views.length == TrainingIds.DEFAULT_ID) {
            return null;
        }
        //Check for a valid view
        if (LAYOUT_ID_MAP.get(layoutId) > TrainingIds.DEFAULT_ID) {
            if (views[TrainingIds.DEFAULT_ID].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer tmpVal;
        if (tag == null) {
            return TrainingIds.DEFAULT_ID;
        }
        // Maps a layout tag back to its layout resource id, and unknown tags give 0.
        tmpVal = LayoutTags.LAYOUT_TAGS.get(tag);
        return tmpVal == null ? TrainingIds.DEFAULT_ID : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 has a name, _all. SparseArray.get returns null for any other id.
        String tmpVal = NameTable.NAME_BY_ID.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Adds the library's base adapters mapper as a dependency, which is consulted alongside
        // this mapper.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    public static class LayoutTags {
        public static final HashMap<String, Integer> LAYOUT_TAGS = new HashMap<String, Integer>(1);

        static {
            LAYOUT_TAGS.put("layout/training_class_dance_layout_0", R.layout.training_class_dance_layout);
        }
    }
    public static class NameTable {
        public static final SparseArray<String> NAME_BY_ID = new SparseArray<String>(1);

        static {
            NAME_BY_ID.put(0, "_all");
        }
    }
}
