package app.location;

import e.d.b.c.a.h.r;

/**
 * This completion callback ignores the task. One shared instance is enough.
 */
public final class TaskCompleteListener<ResultT> implements e.d.b.c.a.h.a<Void> {
    public static final TaskCompleteListener instance = new TaskCompleteListener<>();

    @Override
    public final void a(r<Void> task) {}
}
