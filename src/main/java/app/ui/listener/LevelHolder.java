package app.ui.listener;

public interface LevelHolder {

    /**
     * Return the current fragment level
     * @return the level
     */
    int getLevel();

    /**
     * Stores the fragment level, e.g. BaseFragment.onResume sets it to 1.
     */
    void setLevel(int level);
}
