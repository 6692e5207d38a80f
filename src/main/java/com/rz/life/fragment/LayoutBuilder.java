/*
 * Puts fragments into the activity's center_view container. Each fragment is instantiated by class
 * name with the given arguments, and the swap is pushed onto the back stack under that same name.
 */
package com.rz.life.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rz.life.R;

public class LayoutBuilder {
	private FragmentManager fragmentManager;
	FragmentActivity context;

	public LayoutBuilder(FragmentActivity act) {
		this.fragmentManager = act.getSupportFragmentManager();
		this.context = act;
	}

	public void replaceRegister(Class<?> f, Bundle b) {
		FragmentTransaction trans = fragmentManager.beginTransaction();
		Fragment fregment = getFregment(context, f.getName(), b);
		// commitAllowingStateLoss lets the commit run even after the activity has saved its state,
		// but the change can then be lost when that state is restored.
		trans.replace(R.id.center_view, fregment, f.getName())
				.addToBackStack(f.getName()).commitAllowingStateLoss();
	}

	public Fragment getFregment(Context con, String name, Bundle b) {
		return Fragment.instantiate(con, name, b);
	}
}
