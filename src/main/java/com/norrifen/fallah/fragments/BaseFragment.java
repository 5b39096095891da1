/*
 * Base fragment that gives subclasses an empty initViews hook and a findViewById that casts to the
 * caller's view type, returning null if the lookup throws.
 */
package com.norrifen.fallah.fragments;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.norrifen.fallah.utils.Constants;

public class BaseFragment extends SherlockFragment implements Constants{
	
	protected void initViews(View parent,Bundle savedInstanceState){
		
	}
	
	public <T extends View> T findViewById(View parent,int id) {
		View v = null;
		try {
			v = parent.findViewById(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T)v;
	}
}
