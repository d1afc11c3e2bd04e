// Stand-in for androidx.databinding's BindingBuildInfo (data binding's base library is served only by Google's
// repository): the marker annotation of the class the data binding compiler generates.
package androidx.databinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
public @interface BindingBuildInfo {
}
