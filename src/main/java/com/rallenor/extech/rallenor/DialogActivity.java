package com.rallenor.extech.rallenor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for the role to sign in with. It finishes with RESULT_OK and the extra "User" or "Staff",
 * whose value is the role; Back leaves it without a result.
 */
public class DialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        setFinishOnTouchOutside(false);
        findViewById(R.id.userBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose("User");
            }
        });
        findViewById(R.id.staffBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose("Staff");
            }
        });
    }

    private void choose(String role) {
        setResult(RESULT_OK, new Intent().putExtra(role, role));
        finish();
    }
}
