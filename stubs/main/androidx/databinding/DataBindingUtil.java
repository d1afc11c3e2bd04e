// Stand-in for androidx.databinding's DataBindingUtil (the data binding runtime AAR is served only by Google's
// repository, not here). A layout binds through the app's mapper (DataBinderMapperImpl); a layout that has no
// generated binding inflates to a binding that keeps the variables set on it.
package androidx.databinding;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();
    private static DataBindingComponent sDefaultComponent = null;

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, sDefaultComponent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent, DataBindingComponent bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        // Binds only parent's last child, while data binding binds every view the inflation added;
        // the two differ when a merge layout adds several views.
        if (parent != null && attachToParent) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        ViewDataBinding binding = bind(bindingComponent, view, layoutId);
        // Data binding gives null for a layout no mapper knows; here it gives a LayoutBinding that
        // only stores variables.
        return (T) (binding != null ? binding : new LayoutBinding(view));
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        return (T) sMapper.getDataBinder(bindingComponent, root, layoutId);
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

        @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            return false;
        }

        @Override
        protected void executeBindings() {
        }

        @Override
        public boolean hasPendingBindings() {
            return false;
        }

        @Override
        public void invalidateAll() {
        }
    }
}
