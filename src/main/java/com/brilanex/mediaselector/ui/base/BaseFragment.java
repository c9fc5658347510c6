/*
 * Empty abstract Fragment subclass that adds no fields or methods.
 */
package com.brilanex.mediaselector.ui.base;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

}
