// Stand-in for androidx.viewbinding (not served by the registries), not the real library: written from
// the app's calls. Implemented by view binding classes.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    /** The outermost view of the bound layout. */
    View getRoot();
}
