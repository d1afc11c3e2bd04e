// Stand-in for androidx.databinding's DataBindingComponent (the data binding runtime is served only by Google's
// repository). The app declares no binding adapters, so the component has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
