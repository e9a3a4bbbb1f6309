/*
 * Shows the paged guide in a title-less dialog and reports its single button press to the caller.
 * The context given at construction is kept to get the vibrator and build the pager's adapter, and
 * the caller's OkPressed runs before the dialog dismisses itself.
 */
package com.drasanex.ios.panel.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.drasanex.ios.panel.R;
import com.drasanex.ios.panel.adapters.GuideAdapter;

public class GuideDialog extends Dialog {

    Context mContext;
    ViewPager viewPager;
    GuideAdapter guideAdapter;
    OkPressed okPressed;
    Vibrator vibrator;

    public GuideDialog(@NonNull Context context,OkPressed okPressed) {
        super(context);
        mContext= context;
        this.okPressed=okPressed;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_guide);
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        viewPager = (ViewPager) findViewById(R.id.guide_view);
        guideAdapter = new GuideAdapter(mContext);
        viewPager.setAdapter(guideAdapter);
        Button btnKnow = (Button) findViewById(R.id.button_know);
        btnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives 20 ms of feedback, then runs the callback while the dialog is still
                // showing, and only then closes it.
                vibrator.vibrate(20);
                okPressed.pressOK();
                dismiss();
            }
        });
    }

    public interface OkPressed{
        void pressOK();
    }
}
