package com.dravanex.checklist.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode scanner screen that follows the device in every orientation. It is the library's
 * capture screen as is; the orientation comes from its manifest entry.
 */
public class CaptureActivityAnyOrientation extends CaptureActivity
{
}
