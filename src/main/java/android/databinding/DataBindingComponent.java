package android.databinding;

/**
 * The component interface that data binding generates for an app; this app declares no binding
 * adapters, so it has no members. DataBinderMapper's methods name it.
 */
public interface DataBindingComponent {
}
