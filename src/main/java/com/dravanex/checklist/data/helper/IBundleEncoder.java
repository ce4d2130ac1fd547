/*
 * Lets an object write itself into an Android Bundle and report its id key.
 */
package com.dravanex.checklist.data.helper;

import android.os.Bundle;

public interface IBundleEncoder
{
    String GetIdBundleKey();
    void EncodeInto(Bundle bundle);
}
