/*
 * Declares a one-method callback that receives a MainTab as its result.
 */
package com.caldabex.sshcommander.activities;

import com.caldabex.sshcommander.base.MainTab;

public abstract interface ResultCallback
{
  public abstract void onResult(MainTab tab);
}
