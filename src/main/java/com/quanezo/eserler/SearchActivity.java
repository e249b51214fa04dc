/*
 * Shows a text field and a search button; clicking the button returns the typed text to the
 * calling activity with RESULT_OK and closes this screen.
 */
package com.quanezo.eserler;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for a search text and hands it back to MainActivity in the "searchText" extra.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        final EditText searchText = findViewById(R.id.searchText);
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the button is clicked, so the last typed text is
                // returned; an empty field gives an empty string, not null.
                setResult(RESULT_OK, new Intent().putExtra("searchText", searchText.getText().toString()));
                finish();
            }
        });
    }
}
