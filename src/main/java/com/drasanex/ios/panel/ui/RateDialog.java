/*
 * Asks the user to rate now or later and hands the choice to the IRate given at construction. Each
 * of the two text buttons dismisses the dialog first and then calls its callback, so the dialog is
 * already closing when the callback runs, for example when it finishes the host activity.
 */
package com.drasanex.ios.panel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.drasanex.ios.panel.R;

public class RateDialog extends AlertDialog {

    public RateDialog(@NonNull Context context, IRate iRate) {
        super(context);
        this.iRate = iRate;
    }

    private TextView tvLater, tvRate;
    /**
     * Set only in the constructor; both click handlers call it without a null check, so callers
     * must pass one.
     */
    private IRate iRate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        tvRate = (TextView) findViewById(R.id.tv_rate);
        tvLater = (TextView) findViewById(R.id.tv_later);

        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                iRate.later();
            }
        });

        tvRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                iRate.rate();
            }
        });
    }

    public interface IRate {
        void later();

        void rate();
    }
}
