// Stand-in for androidx.databinding's ViewDataBinding (the data binding runtime AAR is served only by Google's
// repository, not here). Called members only: a binding holds its root view and the variables set on it.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** @return true when the binding has a variable of that id */
    public abstract boolean setVariable(int variableId, Object value);

    /** Runs the bindings that wait; a layout binding without generated code has none. */
    public void executePendingBindings() {
    }
}
