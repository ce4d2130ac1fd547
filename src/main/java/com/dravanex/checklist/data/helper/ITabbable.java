/*
 * Contract for objects that supply a tab fragment and encode themselves into a Bundle.
 */
package com.dravanex.checklist.data.helper;

import android.os.Bundle;

import app.shared.ui.tabs.TabContent;

public interface ITabbable
{
    TabContent GetFragment();
    void EncodeInto(Bundle bundle);
}
