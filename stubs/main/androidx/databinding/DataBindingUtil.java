// Stand-in for androidx.databinding's DataBindingUtil (the data binding runtime AAR is served only by Google's
// repository, not here). There is no generated binder mapper, so a layout inflates to a binding that keeps the
// variables set on it.
package androidx.databinding;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        return (T) new LayoutBinding(inflater.inflate(layoutId, parent, attachToParent));
    }

    static class LayoutBinding extends ViewDataBinding {
        final SparseArray<Object> variables = new SparseArray<>();

        LayoutBinding(android.view.View root) {
            super(null, root, 0);
        }

        @Override
        public boolean setVariable(int variableId, Object value) {
            variables.put(variableId, value);
            return true;
        }
    }
}
