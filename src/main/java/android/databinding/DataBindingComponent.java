package android.databinding;

/**
 * The binding component interface the data-binding compiler generates: it lists the instance
 * binding adapters, and the app's layouts use none.
 */
public interface DataBindingComponent {
}
