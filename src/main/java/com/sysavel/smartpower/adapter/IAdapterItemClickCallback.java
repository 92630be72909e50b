/*
 * Listener contract that receives an item's class, position and clicked view.
 */
package com.sysavel.smartpower.adapter;

import android.view.View;

public interface IAdapterItemClickCallback < T >
{
	public void onAdapterItemClick(Class<T> clazz,int position, View view);
}
