/*
 * Builds a scrolling settings list of PCM dump switches and file buttons, and sends dump commands
 * through VariousTools when rows are clicked. initialize fills itemList with plain Item, TextItem,
 * ButtonItem and SwitchItem entries and creates two SwitchGroup objects. onCreate then inflates
 * one row per entry in list order and registers each switch with the group its item names, either
 * as head or as member. Each switch handler passes an integer code to VariousTools.setDump, one
 * code for on and another for off. The copy and delete buttons move dump files between the device
 * dump directories and the SD card directories named in VariousTools.
 */
package com.sec.android.app.audiocoredebug;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.pcmdump.SwitchGroup;
import com.sec.android.app.audiocoredebug.tools.VariousTools;

import java.io.File;
import java.util.ArrayList;

public class AudioPcmDumpActivity extends Activity {

    /**
     * Row model in display order; initialize fills it and onCreate reads it once, so it must exist
     * before the layout loop runs.
     */
    private ArrayList<Item> itemList;
    /**
     * Indexed by SwitchItem.getGroup, so every group number used in initialize has to be 0 or 1 to
     * stay inside this two-element array.
     */
    private SwitchGroup[] switchGroups;
    private VariousTools mVariousTools;

    /**
     * Callback for a row click; for switch rows it receives the Switch view after its checked
     * state has already flipped.
     */
    private interface OnItemClickListener { void onItemClick(View v); }
    /**
     * Base item with no data; an instance of exactly this class is drawn as a divider row.
     */
    private static class Item { }
    /**
     * Switch row: group picks the SwitchGroup in switchGroups, isGroupHeader makes the switch that
     * group's head instead of a member, and isInitOn is the checked state shown when the row is
     * created.
     */
    private static class SwitchItem extends ButtonItem {
        private boolean isGroupHeader;
        private int group;
        private boolean isInitOn;
        public SwitchItem(int group, boolean isGroupHeader, boolean isInitOn, int strId, OnItemClickListener l) {
            super(strId, l);
            this.group = group;
            this.isGroupHeader = isGroupHeader;
            this.isInitOn = isInitOn;
        }
        public int getGroup() { return group; }
        public boolean isGroupHead() { return this.isGroupHeader; }
        public boolean isInitOn() { return this.isInitOn; }
    }
    /**
     * Row with a label and a click callback; also the base of SwitchItem, which reuses the same
     * callback.
     */
    private static class ButtonItem extends TextItem {
        private OnItemClickListener onItemClickListener;
        public ButtonItem(int stringId, OnItemClickListener l) {
            super(stringId);
            onItemClickListener = l;
        }
        public OnItemClickListener getOnItemClickListener() { return onItemClickListener; }
    }
    /**
     * Label-only row drawn as a category heading; stringId is a string resource id passed to
     * TextView.setText.
     */
    private static class TextItem extends Item {
        private int stringId;
        public TextItem(int stringId) {
            super();
            this.stringId = stringId;
        }
        public int getStringId() { return stringId; }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_pcmdump_activity);
        // Must come before the loop, which reads the itemList and switchGroups created here.
        initialize();

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout list = findViewById(R.id.list_layout);
        View item;

        // The instanceof checks go from most to least derived (SwitchItem, then ButtonItem, then
        // TextItem) because each class extends the next; testing TextItem first would draw every
        // switch and button as a heading.
        for(Item i : itemList) {
            if(i instanceof SwitchItem) {
                SwitchItem si = (SwitchItem) i;
                item = inflater.inflate(R.layout.list_item_switch, list, false);
                ((TextView) item.findViewById(R.id.item_text)).setText(si.getStringId());
                Switch itemSwitch = item.findViewById(R.id.item_switch);
                itemSwitch.setChecked(si.isInitOn());
                // In group 0 the All switch is the head; the other group 0 rows and the single
                // group 1 row are added as members.
                if(si.isGroupHead()) switchGroups[si.getGroup()].setHead(itemSwitch);
                else switchGroups[si.getGroup()].add(itemSwitch);
                // Clicking the row toggles the switch first and then calls the item's callback
                // with that switch, so the callback reads the new state: an unchecked proxy row
                // becomes checked and setDump(1) is sent.
                item.setOnClickListener(view -> {
                    ((Switch) view.findViewById(R.id.item_switch)).performClick();
                    si.getOnItemClickListener().onItemClick(view.findViewById(R.id.item_switch));
                });
                list.addView(item);
            } else if(i instanceof ButtonItem) {
                ButtonItem buttoni = (ButtonItem) i;
                item = inflater.inflate(R.layout.list_item_button, list, false);
                // Button rows pass the row view itself to the callback; the button callbacks in
                // initialize do not read it.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { buttoni.getOnItemClickListener().onItemClick(view); }
                });
                ((TextView) item.findViewById(R.id.item_text)).setText(buttoni.getStringId());
                list.addView(item);
            } else if(i instanceof TextItem) {
                TextItem ti = (TextItem) i;
                item = inflater.inflate(R.layout.list_item_category, list, false);
                ((TextView) item.findViewById(R.id.category_text)).setText(ti.getStringId());
                list.addView(item);
            } else list.addView(inflater.inflate(R.layout.list_item_divider, list, false));
        }
    }

    /**
     * Copies dumps from the system, vendor and MPS dump directories into one SD card directory,
     * and copies the always-dump directory into its own SD card directory. Each source is copied
     * by a separate VariousTools.copyThread that is started and not awaited here, so this method
     * returns before copying ends. A missing source is only logged, and the other sources still
     * proceed.
     */
    public void copyDirectory() {
        File audioDumpDir = new File(VariousTools.SYSTEM_PCM_DUMP_DIR);
        File audioDumpDirVendor = new File(VariousTools.VENDOR_PCM_DUMP_DIR);
        File audioMpsDir = new File(VariousTools.MPS_PCM_DUMP_DIR);
        File audioDumpDirSd = new File(VariousTools.SDCARD_PCM_DUMP_DIR);
        File audioAlwaysDumpDir = new File(VariousTools.ALWAYSDUMP_DIR);
        File audioAlwaysDumpDirSd = new File(VariousTools.SDCARD_ALWAYSDUMP_DIR);

        // The three copies into the SD dump directory run only if that directory exists or mkdirs
        // succeeds; the always-dump copy below is checked on its own, so it still runs when this
        // step fails.
        if (!audioDumpDirSd.exists() && !audioDumpDirSd.mkdirs()) {
            Log.e("AudioPcmDumpActivity", "Failed to create Audio PCM Directory in SD Card!!");
        } else {
            /*Copy system Audio Pcm Dumps */
            if (audioDumpDir.exists()) {
                (new VariousTools.copyThread(audioDumpDir, audioDumpDirSd)).start();
            } else {
                Log.e("AudioPcmDumpActivity", "Failed to open Audio PCM Dump Directory: " + audioDumpDir);
            }

            /*Copy vendor Audio Pcm Dumps */
            if (audioDumpDirVendor.exists()) {
                (new VariousTools.copyThread(audioDumpDirVendor, audioDumpDirSd)).start();
            } else {
                Log.e("AudioPcmDumpActivity", "Failed to open Audio PCM Dump Directory: " + audioDumpDirVendor);
            }

            /*Copy MPS Pcm Dumps */
            if (!audioMpsDir.exists()) {
                Log.e("AudioPcmDumpActivity", "Failed to create MPS PCM Dump Directory: " + audioMpsDir);
            } else {
                (new VariousTools.copyThread(audioMpsDir, audioDumpDirSd)).start();
            }
        }

        /*Copy AlwaysDump Pcm Dumps */
        if (!audioAlwaysDumpDirSd.exists() && !audioAlwaysDumpDirSd.mkdirs()) {
            Log.e("AudioPcmDumpActivity", "Failed to create Alwaysdump Directory in SD Card!!");
        } else {
            if (audioAlwaysDumpDir.exists()) {
                (new VariousTools.copyThread(audioAlwaysDumpDir, audioAlwaysDumpDirSd)).start();
            } else {
                Log.e("AudioPcmDumpActivity", "Failed to open Alwaysdump Directory: " + audioAlwaysDumpDir);
            }
        }
    }

    /**
     * Recursively deletes everything inside boxpath. Subdirectories are emptied first, because
     * File.delete fails on a non-empty directory, and are then deleted. boxpath itself is left in
     * place, and a null, missing or plain-file path does nothing.
     */
    public void deleteDirectory(File boxpath) {
        Log.i("AudioPcmDumpActivity", "deleteDirectory" + boxpath);

        if (boxpath != null && boxpath.exists()) {
            if (boxpath.isDirectory()) {
                for (File child : boxpath.listFiles()) {
                    if (child.isDirectory())
                        deleteDirectory(child);

                    // A failed delete is logged, and the loop goes on to the next entry.
                    if (!child.delete()) {
                        Log.e("AudioPcmDumpActivity", "could not delete " + child);
                    }
                }
            }
        }
    }

    /**
     * Creates the helper, the two switch groups and the row list. Each switch's initial state
     * comes from VariousTools.isDumpOn for its named dump point, except the All header, which
     * starts unchecked.
     */
    private void initialize(){
        mVariousTools = new VariousTools(this);
        switchGroups = new SwitchGroup[2];
        switchGroups[0] = new SwitchGroup();
        switchGroups[1] = new SwitchGroup();

        itemList = new ArrayList<Item>();
        itemList.add(new TextItem(R.string.audio_point));
        itemList.add(new SwitchItem(
                0, true, false, R.string.all, (View v) -> {
                    Switch sv = (Switch)v;
                    switchGroups[0].setChecked(sv.isChecked());
                    if(sv.isChecked()) mVariousTools.setDump(14);
                    else mVariousTools.setDump(13);
                })
        );
        // Plain Item entries become divider rows between their neighbours.
        itemList.add(new Item());
        itemList.add(new SwitchItem(
                0, false, mVariousTools.isDumpOn("proxy"), R.string.proxy, (View v) -> {
                    Switch sv = (Switch)v;
                    if(sv.isChecked()) mVariousTools.setDump(1);
                    else mVariousTools.setDump(0);
                })
        );
        itemList.add(new Item());
        itemList.add(new SwitchItem(
                0, false, mVariousTools.isDumpOn("track"), R.string.track, (View v) -> {
                    Switch sv = (Switch)v;
                    if(sv.isChecked()) mVariousTools.setDump(5);
                    else mVariousTools.setDump(4);
                })
        );
        itemList.add(new Item());
        itemList.add(new SwitchItem(
                0, false, mVariousTools.isDumpOn("resampler"), R.string.resample, (View v) -> {
                    Switch sv = (Switch)v;
                    if(sv.isChecked()) mVariousTools.setDump(7);
                    else mVariousTools.setDump(6);
                })
        );
        itemList.add(new Item());
        itemList.add(new SwitchItem(
                0, false, mVariousTools.isDumpOn("effects"), R.string.effects, (View v) -> {
                    Switch sv = (Switch)v;
                    if(sv.isChecked()) mVariousTools.setDump(11);
                    else mVariousTools.setDump(10);
                })
        );
        itemList.add(new Item());
        itemList.add(new SwitchItem(
                0, false, mVariousTools.isDumpOn("thread"), R.string.thread, (View v) -> {
                    Switch sv = (Switch)v;
                    if(sv.isChecked()) mVariousTools.setDump(9);
                    else mVariousTools.setDump(8);
                })
        );
        itemList.add(new Item());
        itemList.add(new SwitchItem(
                0, false, mVariousTools.isDumpOn("hal"), R.string.hal, (View v) -> {
                    Switch sv = (Switch)v;
                    if(sv.isChecked()) mVariousTools.setDump(3);
                    else mVariousTools.setDump(2);
                })
        );
        itemList.add(new TextItem(R.string.alwaysdump_point));
        itemList.add(new SwitchItem(
                1, false, mVariousTools.isDumpOn("alwaysdump"), R.string.alwaysdump, new OnItemClickListener() {
                    @Override
                    public void onItemClick(View v){
                        Switch sv = (Switch)v;
                        if(sv.isChecked()) mVariousTools.setDump(26);
                        else mVariousTools.setDump(27);
                    }
                })
        );
        // Sends a single save code; this button has no on or off state.
        itemList.add(new ButtonItem(
                R.string.alwaysdump_save, (View v) -> {
                    mVariousTools.setDump(25);
                })
        );
        itemList.add(new TextItem(R.string.file_control));
        itemList.add(new ButtonItem(
                R.string.copy, (View v) -> {
                    copyDirectory();
                })
        );
        itemList.add(new Item());
        itemList.add(new ButtonItem(
                R.string.delete, (View v) -> {
                    // The setDump(12) command is sent before the SD card dump directory is
                    // emptied; this button leaves the always-dump SD directory untouched.
                    mVariousTools.setDump(12);
                    deleteDirectory(new File(VariousTools.SDCARD_PCM_DUMP_DIR));
                })
        );
        itemList.add(new Item());
    }
}
