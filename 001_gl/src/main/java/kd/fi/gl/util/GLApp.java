package kd.fi.gl.util;

/**
 * The general ledger's application: the resource module names its messages are loaded under.
 */
public class GLApp {
    public static final GLApp instance = new GLApp();

    private GLApp() {
    }

    /**
     * The module that form plugins load their messages under. oppluginModule gives the one for
     * operation plugins.
     */
    public String formpluginModule() {
        return "fi-gl-formplugin";
    }

    public String oppluginModule() {
        return "fi-gl-opplugin";
    }
}
