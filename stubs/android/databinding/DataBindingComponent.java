// Stand-in for the data-binding runtime's DataBindingComponent (the ViewDataBinding stand-in tells
// why): the component a binding is built with; the app declares no binding adapters, so it has no
// members.
package android.databinding;

public interface DataBindingComponent {
}
