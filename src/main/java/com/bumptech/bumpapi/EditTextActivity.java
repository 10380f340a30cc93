package com.bumptech.bumpapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.EditTextClickListener;
import unnamed.Ids;
import unnamed.Layouts;
import unnamed.ShowKeyboardTask;

public class EditTextActivity extends Activity {
    private EditText editText;

    private final android.view.View.OnClickListener clickListener = new EditTextClickListener(this);

    public static EditText getEditText(EditTextActivity activity) {
        return activity.editText;
    }

    public void onCancelButton(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onOkayButton(View view) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_RESULT", editText.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // ============================================================================================
    // Activity

    @Override // Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(Layouts.editText);
        findViewById(Ids.editOkButton).setOnClickListener(clickListener);
        findViewById(Ids.editCancelButton).setOnClickListener(clickListener);

        Intent i = getIntent();
        String prompt = i.getStringExtra("EXTRA_PROMPT");
        String defaultStr = i.getStringExtra("EXTRA_DEFAULT");

        ((TextView)findViewById(Ids.prompt)).setText(prompt);

        editText = (EditText)findViewById(Ids.editText);
        editText.setText(defaultStr);
    }

    @Override // Activity
    public void onResume() {
        super.onResume();
        editText.requestFocus();
        editText.postDelayed(new ShowKeyboardTask(this), 100L);
    }
}
