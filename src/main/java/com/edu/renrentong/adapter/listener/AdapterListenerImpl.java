/*
 * Implements AdapterListener with an empty body in every method. Callers can subclass it and
 * override only the message events they handle.
 */
package com.edu.renrentong.adapter.listener;

import com.edu.renrentong.entity.Message;

public class AdapterListenerImpl implements AdapterListener{
	@Override
	public void subjectClickEvn(Message message) {
		
	}

	@Override
	public void subjectLongClickEvn(Message message) {
		
	}

	@Override
	public void pictureClickEvn(Message message) {
		
	}

	@Override
	public void pictureLongClickEvn(Message message) {
		
	}

	@Override
	public void liulanClickEvn(Message message) {
		
	}

	@Override
	public void xiazaiClickEvn(Message message) {
	}

}
