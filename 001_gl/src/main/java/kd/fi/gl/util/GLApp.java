package kd.fi.gl.util;

/**
 * The general ledger as an app: the resource modules its texts are kept in.
 */
public class GLApp {
    public static final GLApp instance = new GLApp();

    /** The module of the form plug-ins' texts. */
    public String formpluginModule() {
        return "fi-gl-formplugin";
    }
}
