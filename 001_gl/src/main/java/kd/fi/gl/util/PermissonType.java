package kd.fi.gl.util;

/**
 * The permission a user needs on the orgs a list or picker offers.
 */
public enum PermissonType {
    /**
     * The only kind: orgs are offered where the user may view them.
     */
    VIEW
}
