// Stand-in for the data-binding runtime's binding (android.databinding, the runtime library is not
// served): the binding of one layout's views, as a mapper returns it; no members are called.
package android.databinding;

public abstract class ViewDataBinding {
}
