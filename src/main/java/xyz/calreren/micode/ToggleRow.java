/*
 * Builds a horizontal row in the manager page's activity with 16 dp padding on both sides, a label
 * on the left and a switch on the right; the label and the checked state are set and read through
 * the row, and getRoot gives the view to place.
 */
package xyz.calreren.micode;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/** A row with a label and a switch, built in code. */
public final class ToggleRow {
    private final LinearLayout root;
    private final TextView label;
    private final Switch toggle;

    public ToggleRow(ScriptManagerPage page) {
        root = new LinearLayout(ScriptManagerPage.getActivity(page));
        root.setOrientation(LinearLayout.HORIZONTAL);
        int padding = page.dpToPx(16);
        root.setPadding(padding, 0, padding, 0);
        label = new TextView(root.getContext());
        toggle = new Switch(root.getContext());
        // Width 0 with weight 1 lets the label take all the width the switch leaves, pushing the
        // switch to the right end.
        root.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(toggle);
    }

    public View getRoot() {
        return root;
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setChecked(boolean checked) {
        toggle.setChecked(checked);
    }

    public boolean isChecked() {
        return toggle.isChecked();
    }
}
