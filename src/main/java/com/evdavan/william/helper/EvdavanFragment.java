/*
 * An empty subclass of the platform Fragment that adds no behavior.
 */
package com.evdavan.william.helper;

import android.app.Fragment;

public class EvdavanFragment extends Fragment {

}
