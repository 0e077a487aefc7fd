/*
 * Declares callbacks for delivering a keyed result and dispatching an indexed list update.
 */
package app.cache;

import java.util.List;

import value.ValueCallback;

public interface Callback {
    void onResult(Object data, ValueCallback key);
    void dispatchUpdate(ElementPath loadType, int index, List list, ElementPath fileType);
}
