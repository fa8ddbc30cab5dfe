// Written as the data-binding compiler generates it (the build has no data-binding compiler). The
// runtime's DataBindingUtil and ViewDataBinding name this interface; the app declares no instance
// binding adapters, so it has no methods.
package androidx.databinding;

public interface DataBindingComponent {
}
