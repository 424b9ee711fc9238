/*
 * Shared completion listener for Play services Task<Void> that ignores the outcome, so success and
 * failure are handled alike.
 */
package app.location;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TaskCompleteListener implements OnCompleteListener<Void> {
    public static final TaskCompleteListener instance = new TaskCompleteListener();

    @Override
    public final void onComplete(Task<Void> task) {}
}
