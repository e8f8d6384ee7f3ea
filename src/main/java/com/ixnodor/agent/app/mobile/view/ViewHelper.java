/*
 * Maps the raw arguments of an intercepted listener callback to the View that fired it. The
 * mapping uses the listener type that ListenerMethod.eventInterfaces registers for the listener
 * key. EventProcessor.monitorListener relies on getCurrentView, and getViewId reduces its result
 * to the view's numeric id as text.
 */
package com.ixnodor.agent.app.mobile.view;

import android.graphics.Paint;
import android.view.View;
import android.widget.RadioGroup;

import java.util.List;

public class ViewHelper {

    private static Paint paint;

    /**
     * Returns "" when no view resolves. Otherwise it returns the view's getId as text, which is
     * "-1" (View.NO_ID) for a view without an id.
     */
    public static String getViewId(List<Object> methodValues, String listenerKey) {
        String view_id = "";
        try {
            View view = getCurrentView(methodValues, listenerKey);
            if (view != null) {
                view_id = view.getId() + "";
            }
        } catch (Exception ex) {

        }
        return view_id;
    }

    /**
     * Returns null when the key is unregistered or its type has no case. It also returns null when
     * an argument is missing or has the wrong class, because the resulting IndexOutOfBounds or
     * ClassCast exception is caught.
     */
    public static View getCurrentView(List<Object> methodValues, String listener_key) {
        View view = null;

        try {
            if (ListenerMethod.eventInterfaces.containsKey(listener_key)) {
                int listenerType = ListenerMethod.eventInterfaces.get(listener_key);
                // the listener type decides which callback argument holds the source view
                switch (listenerType) {
                    // Types 1–4, 8, 11 and 15–17 take the view from the first argument. Types 5–7,
                    // 13 and 14 take it from the second.
                    case 1:
                        view = ((View) methodValues.get(0));
                        break;
                    case 2:
                        view = ((View) methodValues.get(0));
                        break;
                    case 3:
                        view = ((View) methodValues.get(0));
                        break;
                    case 4:
                        view = ((View) methodValues.get(0));
                        break;
                    case 5:
                        view = ((View) methodValues.get(1));
                        break;
                    case 6:
                        view = ((View) methodValues.get(1));
                        break;
                    case 7:
                        view = ((View) methodValues.get(1));
                        break;
                    case 8:
                        view = ((View) methodValues.get(0));
                        break;
                    case 11:
                        view = ((View) methodValues.get(0));
                        break;
                    case 12:
                        // The second argument is the checked id, and the view is the direct child
                        // with that id. With child ids 10, 11 and 12 and checked id 11, the second
                        // child is chosen. No match, such as -1 for a cleared check, leaves the
                        // view null.
                        RadioGroup radioGroup = (RadioGroup) methodValues.get(0);
                        int count = radioGroup.getChildCount();
                        int checkedradioButtonId = (Integer) methodValues.get(1);
                        for (int i = 0; i < count; i++) {
                            if (radioGroup.getChildAt(i).getId() == checkedradioButtonId) {
                                view = radioGroup.getChildAt(i);
                                break;
                            }
                        }
                        break;
                    case 13:
                        view = ((View) methodValues.get(1));
                        break;
                    case 14:
                        view = ((View) methodValues.get(1));
                        break;
                    case 15:
                        view = ((View) methodValues.get(0));
                        break;
                    case 16:
                        view = ((View) methodValues.get(0));
                        break;
                    case 17:
                        view = ((View) methodValues.get(0));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
        }
        return view;
    }
}
