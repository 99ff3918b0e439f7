package kd.fi.gl.accountref.constant;

/**
 * One row carried over by an account-table switch, known by its id.
 */
public abstract class AbstractBalData {

    /**
     * The FID of the row; deletion goes by it.
     */
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
