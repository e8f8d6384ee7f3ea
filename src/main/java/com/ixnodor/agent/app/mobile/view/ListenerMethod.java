package com.ixnodor.agent.app.mobile.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Listener callbacks the agent reports, by method name and JVM descriptor, and the type
 * ViewHelper.getCurrentView uses to find the view among the callback's arguments.
 */
public class ListenerMethod {
    public static final Map<String, Integer> eventInterfaces = new HashMap<String, Integer>();

    static {
        eventInterfaces.put("onClick(Landroid/view/View;)V", 1);
        eventInterfaces.put("onLongClick(Landroid/view/View;)Z", 2);
        eventInterfaces.put("onFocusChange(Landroid/view/View;Z)V", 3);
        eventInterfaces.put("onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z", 4);
        eventInterfaces.put("onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V", 5);
        eventInterfaces.put("onItemLongClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)Z", 6);
        eventInterfaces.put("onItemSelected(Landroid/widget/AdapterView;Landroid/view/View;IJ)V", 7);
        eventInterfaces.put("onCheckedChanged(Landroid/widget/CompoundButton;Z)V", 8);
        eventInterfaces.put("onRatingChanged(Landroid/widget/RatingBar;FZ)V", 11);
        eventInterfaces.put("onCheckedChanged(Landroid/widget/RadioGroup;I)V", 12);
        eventInterfaces.put("onChildClick(Landroid/widget/ExpandableListView;Landroid/view/View;IIJ)Z", 13);
        eventInterfaces.put("onGroupClick(Landroid/widget/ExpandableListView;Landroid/view/View;IJ)Z", 14);
        eventInterfaces.put("onStopTrackingTouch(Landroid/widget/SeekBar;)V", 15);
        eventInterfaces.put("onProgressChanged(Landroid/widget/SeekBar;IZ)V", 16);
        eventInterfaces.put("onStartTrackingTouch(Landroid/widget/SeekBar;)V", 17);
    }
}
