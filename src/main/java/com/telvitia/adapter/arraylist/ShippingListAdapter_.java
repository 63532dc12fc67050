/*
 * Creates shipping adapters only through getInstance_, which returns a new instance on each call;
 * rebind replaces the stored context and reruns the empty init_.
 */
package com.telvitia.adapter.arraylist;

import android.content.Context;

public final class ShippingListAdapter_
    extends ShippingListAdapter
{

    private Context context_;

    private ShippingListAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static ShippingListAdapter_ getInstance_(Context context) {
        return new ShippingListAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
