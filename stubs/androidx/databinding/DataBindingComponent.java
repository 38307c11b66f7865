// Stand-in for the DataBindingComponent interface that the data binding compiler generates for an
// app (absent from databinding-runtime): this app has no instance binding adapters, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
