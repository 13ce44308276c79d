package attrs;

import net.belmetro.ca.R;

/**
 * Attribute lists read with obtainStyledAttributes; each is sorted by id, as that call requires.
 */
public final class AttrsHolder {
    /** DialogController's style: panel layout, button height, button panel, custom panel, list,
     * multi-choice item, show title, list item. */
    public static final int[] dialogAttrs = {android.R.attr.layout, R.attr.dialogButtonHeight,
            R.attr.buttonPanelLayout, R.attr.customPanelLayout, R.attr.listLayout,
            R.attr.multiChoiceItemLayout, R.attr.showTitle, R.attr.listItemLayout};
}
