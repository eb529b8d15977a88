// Stand-in for the data-binding runtime's component (android.databinding, the runtime library is
// not served): the holder of binding adapters handed to a mapper; no members are called.
package android.databinding;

public interface DataBindingComponent {
}
