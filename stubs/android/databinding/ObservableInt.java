// Stand-in for the data-binding runtime's ObservableInt (the ViewDataBinding stand-in tells why):
// the type a binding variable is cast to; nothing reads or writes its value.
package android.databinding;

/**
 * Holds no value; the library's ObservableInt has get() and set(int).
 */
public class ObservableInt extends BaseObservable {
}
