// Stand-in for the data-binding runtime's ObservableBoolean (the ViewDataBinding stand-in tells
// why): the type a binding variable is cast to; nothing reads or writes its value.
package android.databinding;

/**
 * Holds no value; the library's ObservableBoolean has get() and set(boolean).
 */
public class ObservableBoolean extends BaseObservable {
}
