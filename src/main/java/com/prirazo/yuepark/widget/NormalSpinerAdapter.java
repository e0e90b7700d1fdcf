/*
 * Spinner adapter over String items that adds nothing to AbstractSpinerAdapter.
 */
package com.prirazo.yuepark.widget;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

    public NormalSpinerAdapter(Context context){
        super(context);
    }

}
