/*
 * Builds an MEventBean for each intercepted listener callback or each explicit custom-event call,
 * and hands it to DataManager.insert. monitorListener gets the source view from
 * ViewHelper.getCurrentView. It finds a title by calling getText or getTitle through reflection,
 * and reads the parent's class name through getParent. Each event is stamped with the current page
 * name and view id from ViewManager, and a listener event also becomes ViewManager's current
 * event.
 */
package com.ixnodor.agent.app.mobile.view;

import android.view.View;
import android.view.ViewGroup;

import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.mobile.bean.MEventBean;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.lang.reflect.Method;
import java.util.List;

public class EventProcessor {

    /**
     * methodValues are the callback's arguments, and listenerKey picks which of them is the view.
     * If no view resolves, nothing is recorded. Every reflective step swallows its exception, so a
     * missing title or parent leaves the placeholder "N".
     */
    public static void monitorListener(List<Object> methodValues, String methodName, String listenerName, String listenerKey) {
        View view = ViewHelper.getCurrentView(methodValues, listenerKey);
        String actionTitle = null;
        if (view == null) return;
        String previewName = "N";
        Object tag = null;
        try {
            int viewId = view.getId();
            previewName = viewId + "";
            // A tag stored under VIEW_CONSTANT through ViewManager.setViewId becomes the event id
            // in place of a fresh unique id.
            tag = view.getTag(ViewManager.VIEW_CONSTANT);
        } catch (Exception ex) {

        }

        try {
            // A getText result that is not a String, such as a styled CharSequence, throws
            // ClassCastException. The title then stays null and getTitle is tried next.
            Method method = findMethod(view.getClass(), "getText", null);
            actionTitle = ((String) method.invoke(view));
        } catch (Exception e) {

        }

        if (actionTitle == null) {
            try {
                Method titleMethod = findMethod(view.getClass(), "getTitle", null);
                actionTitle = ((String) titleMethod.invoke(view));
            } catch (Exception e) {

            }
        }
        if (actionTitle == null) {
            if (view instanceof ViewGroup) {
                actionTitle = drillComponents(((ViewGroup) view));
            } else if (methodValues.size() > 1 && methodValues.get(1) instanceof ViewGroup) {
                actionTitle = drillComponents((ViewGroup) methodValues.get(1));
            }
        }

        if (actionTitle == null)
            actionTitle = "N";

        String superviewName = "N";

        // A view with no parent gives a null superView. The resulting NullPointerException is
        // caught, and superviewName stays "N".
        try {
            Method method = findMethod(view.getClass(), "getParent", null);
            Object superView = method.invoke(view);
            superviewName = superView.getClass().getName();
        } catch (Exception e) {

        }
        MEventBean eventBean = new MEventBean();
        eventBean.setEvent_type(listenerName);
        eventBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
        eventBean.setAction_name(listenerName);
        eventBean.setAction_title(actionTitle);
        // A view whose text is "OK" gets the tag "OK". An untitled view behind listener L gets the
        // tag L.
        eventBean.setEvent_tag(actionTitle.equals("N") ? listenerName : actionTitle);
        eventBean.setSender_name(view.getClass().getName());
        eventBean.setSuperview_name(superviewName);
        eventBean.setTarget_name(ViewManager.getCurrViewName());
        eventBean.setEvent_id(tag == null ? StringUtil.getUniqueID() : tag + "");
        eventBean.setView_id(ViewManager.getCurrViewId());

        // The view records that ViewProcessor builds afterwards read this id and tag as their
        // triggering event.
        ViewManager.setCurrEventInfo(eventBean.getEvent_id(), eventBean.getEvent_tag());
        DataManager.insert(eventBean);
    }

    /**
     * Searches the declared methods of any visibility, from clazz up through its superclasses. It
     * returns null once it passes Object, so callers must expect null. A null args matches a
     * no-argument method.
     */
    private static Method findMethod(Class<?> clazz, String name, Class[] args) {
        if (clazz == null)
            return null;
        try {
            return clazz.getDeclaredMethod(name, args);
        } catch (Exception e) {
            return findMethod(clazz.getSuperclass(), name, args);
        }
    }

    /**
     * Scans only the direct children, in index order, and returns the first non-null String from
     * getText or getTitle. Nested groups are not descended into, and Error is caught too, so one
     * failing child doesn't end the scan.
     */
    private static String drillComponents(ViewGroup group) {
        String action = null;
        for (int i = 0, n = group.getChildCount(); i < n; i++) {
            View view = group.getChildAt(i);
            try {
                action = ((String) findMethod(view.getClass(), "getText", null).invoke(view));
            } catch (Exception | Error e) {
            }

            if (action == null)
                try {
                    action = ((String) findMethod(view.getClass(), "getTitle", null).invoke(view));
                } catch (Exception | Error e) {
                }

            if (action != null)
                return action;
        }
        return null;
    }


    /**
     * actionTitle must be non-null because equals is called on it. Unlike monitorListener, this
     * does not change ViewManager's current event.
     */
    public static void setCustomEvent(String actionName, String actionTitle) {
        MEventBean eventBean = new MEventBean();

        eventBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
        eventBean.setAction_name(actionName);
        eventBean.setAction_title(actionTitle);
        eventBean.setEvent_tag(actionTitle.equals("N") ? actionName : actionTitle);
        eventBean.setEvent_id(StringUtil.getUniqueID());
        eventBean.setTarget_name(ViewManager.getCurrViewName());
        eventBean.setView_id(ViewManager.getCurrViewId());


        DataManager.insert(eventBean);

    }

    public static void setCustomEvent(String actionName, String eventEncoder, String superviewName, String actionTitle, String reserved) {
        MEventBean eventBean = new MEventBean();

        eventBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
        eventBean.setAction_name(actionName);
        eventBean.setAction_title(actionTitle);

        eventBean.setEvent_tag(actionName);
        eventBean.setEvent_encoder(eventEncoder);
        eventBean.setSuperview_name(superviewName);
        eventBean.setEvent_id(StringUtil.getUniqueID());
        eventBean.setTarget_name(ViewManager.getCurrViewName());
        eventBean.setView_id(ViewManager.getCurrViewId());

        DataManager.insert(eventBean);
    }

}
