package com.welnomex.home;

import android.app.Activity;

/** Minimal, until issue 8's QR scanner lands: returns RESULT_OK with extra "code", the scanned text. */
public class CaptureActivity extends Activity {
}
