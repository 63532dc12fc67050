/*
 * Final factory subclass: getInstance_ builds a new helper on each call. rebind swaps only
 * context_ and reruns the empty init_, while the parent keeps its original context.
 */
package com.telvitia.helper;

import android.content.Context;

public final class AddressViewHelper_
        extends AddressViewHelper {

    private Context context_;

    private AddressViewHelper_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static AddressViewHelper_ getInstance_(Context context) {
        return new AddressViewHelper_(context);
    }

    private void init_() {

    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
