package com.privenex.office.common;

import android.support.v7.app.AppCompatActivity;

/** Base of the office screens. */
public class UxOfficeBaseActivity extends AppCompatActivity {
}
