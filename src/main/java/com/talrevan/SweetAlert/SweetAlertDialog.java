package com.talrevan.SweetAlert;

import android.app.Dialog;
import android.content.Context;

public class SweetAlertDialog extends Dialog {

    public SweetAlertDialog(Context context) {
        super(context);
    }
}
