/*
 * Loading states with int codes 0 to 4; error alone is negative, at -1.
 */
package data.model;

public enum ResourceStatus {
    unset(0),
    set_from_cache(1),

    fetching(2),
    updating(3),

    up_to_date(4),

    // negative error codes
    error(-1);

    public final int code;

    private ResourceStatus(int code) {
        this.code = code;
    }

}
