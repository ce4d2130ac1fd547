package app.ui.bindings;

import java.util.HashMap;

/**
 * Registry that maps keys to runnables.
 */
public interface RunnableRegistry {
    /**
     * Returns the registered runnables map.
     *
     * @return mapping of ids to runnables
     */
    HashMap<Integer, Runnable> getRunnables();
}
