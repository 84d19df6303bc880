// Stand-in for the Cocos2d-x engine's GL surface view: here it only holds the engine's edit text.
package org.cocos2dx.lib;

import android.widget.TextView;

public class Cocos2dxGLSurfaceView {
    private final TextView editText;

    Cocos2dxGLSurfaceView(TextView editText) {
        this.editText = editText;
    }

    public TextView getCocos2dxEditText() {
        return editText;
    }
}
