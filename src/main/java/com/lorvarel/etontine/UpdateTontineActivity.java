/*
 * Declares an activity that adds nothing to AppCompatActivity.
 */
package com.lorvarel.etontine;

import android.support.v7.app.AppCompatActivity;

public class UpdateTontineActivity extends AppCompatActivity {
}
