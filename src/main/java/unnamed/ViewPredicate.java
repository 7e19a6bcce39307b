package unnamed;

import android.view.View;

/** Tells whether a view is of one of the classes that the predicate stands for. */
public interface ViewPredicate {
    boolean matchesAnyClass(View view);
}
