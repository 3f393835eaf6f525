/*
 * Callback that registration screens implement to set up their own header button.
 */
package com.valrivel.register.activity;

public interface InterfaceRegisterOper 
{
	public void showNextButton();
}
