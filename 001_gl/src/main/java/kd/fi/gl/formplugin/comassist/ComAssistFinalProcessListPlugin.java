package kd.fi.gl.formplugin.comassist;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * Base of the period-end scheme lists' plug-ins. The scheme lists hold no common-assist fields in
 * this project, so it adds nothing to the list events; subclasses override the events they handle
 * and call up.
 */
public class ComAssistFinalProcessListPlugin extends AbstractListPlugin {
}
