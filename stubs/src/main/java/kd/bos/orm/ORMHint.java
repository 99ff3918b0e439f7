/* Stand-in for the platform's ORM hints: how a join filter joins its entity. */
package kd.bos.orm;

public class ORMHint {
    public enum JoinHint {
        INNER, LEFT
    }
}
