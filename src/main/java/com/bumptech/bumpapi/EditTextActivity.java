/*
 * Shows a prompt and a text field pre-filled from EXTRA_PROMPT and EXTRA_DEFAULT, and returns the
 * typed text under EXTRA_RESULT with RESULT_OK, or RESULT_CANCELED with no data.
 */
package com.bumptech.bumpapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;
import unnamed.EditTextClickListener;
import unnamed.ShowKeyboardTask;

public class EditTextActivity extends Activity {
    private EditText editText;

    private final android.view.View.OnClickListener clickListener = new EditTextClickListener(this);

    /**
     * Gives helper classes such as the click and keyboard tasks access to the private field.
     */
    public static EditText getEditText(EditTextActivity activity) {
        return activity.editText;
    }

    public void onCancelButton(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onOkayButton(View view) {
        Intent intent = new Intent();
        // Returns whatever is in the field, including an empty string.
        intent.putExtra("EXTRA_RESULT", editText.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // ============================================================================================
    // Activity

    @Override // Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.editText);
        findViewById(R.id.editOkButton).setOnClickListener(clickListener);
        findViewById(R.id.editCancelButton).setOnClickListener(clickListener);

        // A missing extra yields null, which setText shows as an empty field.
        Intent i = getIntent();
        String prompt = i.getStringExtra("EXTRA_PROMPT");
        String defaultStr = i.getStringExtra("EXTRA_DEFAULT");

        ((TextView)findViewById(R.id.prompt)).setText(prompt);

        editText = (EditText)findViewById(R.id.editText);
        editText.setText(defaultStr);
    }

    @Override // Activity
    public void onResume() {
        super.onResume();
        editText.requestFocus();
        // Focus is requested first, and ShowKeyboardTask runs 100 ms later through the field's own
        // message queue.
        editText.postDelayed(new ShowKeyboardTask(this), 100L);
    }
}
