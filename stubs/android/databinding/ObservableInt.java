// Stand-in for the data-binding runtime's ObservableInt (the runtime is not served): the type a
// binding variable is cast to; nothing reads or writes its value.
package android.databinding;

public class ObservableInt extends BaseObservable {
}
