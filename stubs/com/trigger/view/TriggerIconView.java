// Stand-in for com.trigger.view.TriggerIconView: holds only the members this project calls (a plain, empty view).
package com.trigger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TriggerIconView extends View {

    public TriggerIconView(Context context) {
        super(context);
    }

    public TriggerIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No-op. */
    public void setXPosition(int x) {
    }
}
