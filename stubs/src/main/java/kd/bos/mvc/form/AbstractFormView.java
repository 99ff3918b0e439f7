/*
 * Stand-in for what the platform's form and list views share: the page cache of the open page and
 * the record of what it shows (tips, and what each view adds) for the Host to print.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public abstract class AbstractFormView implements IFormView {
    private final Map<String, String> pageCache = new HashMap<>();
    protected final List<String> log = new ArrayList<>();

    public List<String> getLog() {
        return log;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    @Override
    public void showTipNotification(String message) {
        log.add("tip: " + message);
    }
}
