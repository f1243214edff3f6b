/*
 * Looks a behavior's target ID up in BookController's registry and shows or hides the component it
 * finds. doBeheavor uses Value whole, while doBeheavorForList uses the one comma-separated entry
 * at the item's index.
 */
package com.wellavo.android.core.helper;

import com.wellavo.android.book.entity.BehaviorEntity;
import com.wellavo.android.controller.BookController;
import com.wellavo.android.view.component.inter.Component;

public class BehaviorHelper {

    // Acts on the component that the behavior's Value names.
    public static void doBeheavor(BehaviorEntity behavior) {
        doFunction(behavior.FunctionName, behavior.Value);
    }

    // Value holds one target component ID per item, comma separated; the item at index acts on
    // its own target. An item with no target does nothing.
    public static void doBeheavorForList(BehaviorEntity behavior, int index, String componentId) {
        // split keeps leading empty entries and drops trailing ones: ",b" gives ["", "b"] and
        // "a,," gives ["a"], so items 1 and 2 of "a,," find no entry.
        String[] targets = behavior.Value.split(",");
        if (index < targets.length) {
            // Trimming lets the entries be written as "a, b".
            doFunction(behavior.FunctionName, targets[index].trim());
        }
    }

    private static void doFunction(String functionName, String targetId) {
        Component target = BookController.getInstance().getComponent(targetId);
        // An unregistered ID does nothing, and so does any function name other than the two
        // checked below.
        if (target == null) {
            return;
        }
        if ("FUNCTION_SHOW_COMPONENT".equals(functionName)) {
            target.show();
        } else if ("FUNCTION_HIDE_COMPONENT".equals(functionName)) {
            target.hide();
        }
    }
}
