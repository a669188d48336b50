package com.sec.android.app.audiocoredebug.pcmdump;

import android.widget.Switch;

import java.util.ArrayList;

/**
 * A group of switches with an optional head switch: setting the group checks or unchecks the
 * head and every member at once.
 */
public class SwitchGroup {

    private Switch head;
    private final ArrayList<Switch> switches = new ArrayList<Switch>();

    public void setHead(Switch head) {
        this.head = head;
    }

    public void add(Switch member) {
        switches.add(member);
    }

    public void setChecked(boolean checked) {
        if (head != null) head.setChecked(checked);
        for (Switch s : switches) s.setChecked(checked);
    }
}
