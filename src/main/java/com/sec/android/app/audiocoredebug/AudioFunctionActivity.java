/*
 * Renders a settings-style list from item descriptors built in initialize. Each descriptor's
 * runtime type selects a row layout: a category title, a button, a switch, or a divider for a bare
 * Item. Row clicks call the item's OnItemClickListener. The one switch here reads its starting
 * state from VariousTools and writes back the Google resampler setting.
 */
package com.sec.android.app.audiocoredebug;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.tools.VariousTools;

import java.util.ArrayList;

public class AudioFunctionActivity extends Activity {

    private ArrayList<Item> itemList;
    private VariousTools mVariousTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_pcmdump_activity);
        initialize();

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout listLayout = (LinearLayout) (findViewById(R.id.list_layout));

        // SwitchItem extends ButtonItem, which extends TextItem, so the most specific type has to
        // be tested first. Testing in another order would turn a switch into a plain button or
        // title row.
        for (Item item : itemList) {
            if (item instanceof SwitchItem) {
                SwitchItem switchItem = (SwitchItem) item;
                View view = inflater.
                        inflate(R.layout.list_item_switch, listLayout, false);

                TextView textView = (TextView) view.findViewById(R.id.item_text);
                textView.setText(switchItem.getStringId());

                final Switch itemSwitch = (Switch) view.findViewById(R.id.item_switch);
                itemSwitch.setChecked(switchItem.isInitOn());

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The switch is toggled before the listener runs, so the listener reads
                        // the new checked state from the view it receives.
                        itemSwitch.performClick();
                        switchItem.getOnItemClickListener().onItemClick(itemSwitch);
                    }
                });
                listLayout.addView(view);
            } else if (item instanceof ButtonItem) {
                final ButtonItem buttonItem = (ButtonItem) item;
                View view = inflater.
                        inflate(R.layout.list_item_button, listLayout, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The clicked row view is passed, not a Switch, so button listeners must
                        // not cast it to one.
                        buttonItem.getOnItemClickListener().onItemClick(view);
                    }
                });
                TextView textView = (TextView) view.findViewById(R.id.item_text);
                textView.setText(buttonItem.getStringId());
                listLayout.addView(view);
            } else if (item instanceof TextItem) {
                TextItem textItem = (TextItem) item;
                View view = inflater.
                        inflate(R.layout.list_item_category, listLayout, false);
                TextView textView = (TextView) view.findViewById(R.id.category_text);
                textView.setText(textItem.getStringId());
                listLayout.addView(view);
            } else {
                View view = inflater.
                        inflate(R.layout.list_item_divider, listLayout, false);
                listLayout.addView(view);
            }
        }
    }

    /**
     * Fills the descriptors in display order: section title, resampler switch set from the current
     * VariousTools value, then a divider.
     */
    private void initialize() {

        mVariousTools = new VariousTools(this);

        itemList = new ArrayList<Item>();

        itemList.add(new TextItem(R.string.function_resampler));
        itemList.add(new SwitchItem(mVariousTools.isGoogleResamplerEnabled(), R.string.enable_google_resampler, new OnItemClickListener() {
            public void onItemClick(View view) {
                if (((Switch)view).isChecked()) {
                    mVariousTools.setGoogleResamplerEnabled(true);
                } else {
                    mVariousTools.setGoogleResamplerEnabled(false);
                }
            }
        }));
        // A bare Item matches no subclass test, so it renders as a divider.
        itemList.add(new Item());
    }

    /**
     * Base marker type; an instance with no subclass stands for a divider row.
     */
    private static class Item {
    }

    private static class TextItem extends Item {
        private int stringId;

        public TextItem(int stringId){
            super();
            this.stringId = stringId;
        }

        public int getStringId() {
            return stringId;
        }
    }

    private static class ButtonItem extends TextItem {
        private OnItemClickListener onItemClickListener;

        public ButtonItem(int stringId, OnItemClickListener onItemClickListener) {
            super(stringId);
            this.onItemClickListener = onItemClickListener;
        }

        public OnItemClickListener getOnItemClickListener() {
            return onItemClickListener;
        }
    }

    /**
     * Adds only the starting checked state; the current state lives in the Switch view.
     */
    private static class SwitchItem extends ButtonItem {
        private boolean isInitOn;

        public SwitchItem(boolean isInitOn, int stringId,
                          OnItemClickListener onItemClickListener) {
            super(stringId, onItemClickListener);
            this.isInitOn = isInitOn;
        }

        public boolean isInitOn() {
            return isInitOn;
        }
    }

    /**
     * Called with the view whose state the listener should read: the Switch for switch rows, the
     * row itself for buttons.
     */
    private interface OnItemClickListener {
        void onItemClick(View view);
    }
}
